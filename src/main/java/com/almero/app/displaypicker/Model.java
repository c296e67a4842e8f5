/*
 * Works out the device from Build.MODEL and packs it into one int: a model code in bits 8–15
 * (MODEL_MASK) and a carrier code in bits 0–7 (OPERATOR_MASK). The value is computed on first use
 * and cached in static state. Every query calls initInfo first, so callers need no setup step. The
 * predicates compare the whole value, either half, or the model half as a number.
 */
package com.almero.app.displaypicker;

import android.os.Build;

public class Model {

	static final String TAG = "Model";

	/**
	 * Model constants are multiples of 256 and carrier constants are below 256, so OR-ing one of
	 * each never collides, e.g. EF45 | KT = 4096 | 2 = 4098.
	 */
	public static final int OPERATOR_MASK = 0x000000FF;
	public static final int MODEL_MASK = 0x0000FF00;

	public static final int SK_TELECOM = 1;
	public static final int KT = 2;
	public static final int LG_U_PLUS = 3;

	public static final int VERIZON = 4;
	public static final int ATT = 5;
	public static final int KDDI = 6;

	/**
	 * Numeric order does not follow the names, e.g. EF65 is 3840 while EF44 is 5632, and isOver
	 * compares these numbers.
	 */
	public static final int EF10 = 256;
	public static final int EF12 = 512;
	public static final int EF13 = 768;
	public static final int SP33 = 1024;
	public static final int EF18 = 1280;
	public static final int EF14 = 1536; 
	public static final int BLUEBIRD = 7680;

	public static final int EF30 = 1792;
	public static final int EF31 = 2048;
	public static final int EF32 = 2304;

	public static final int STAR_Q = 4864;
	public static final int EF33 = 2560;
	public static final int EF34 = 2816;
	public static final int EF35 = 3072;

	public static final int OSCAR = 5376;
	public static final int EF39 = 3328;
	public static final int EF40 = 3584;

	public static final int EF45 = 4096;
	public static final int EF46 = 4352;
	public static final int EF47 = 4608;

	public static final int PREMIA_V = 5120;

	public static final int PRESTO = 5888;
	public static final int EF44 = 5632;

	public static final int EF59 = 8448;

	public static final int SIRIUS_LTE = 7168;

	public static final int MAGNUS = 6144;
	public static final int EF48 = 6400;
	public static final int EF49 = 6656;
	public static final int EF50 = 6912;
	public static final int EF51 = 7424;
	public static final int EF52 = 7936;
	public static final int EF60 = 8704;
	public static final int EF56 = 8192;
	public static final int EF63 = 8960;
	public static final int EF65 = 3840;
	public static final int EF65S = 9216;

	public static int mInfo;
	private static boolean mLoaded = false;
	
	/**
	 * Creating an instance only triggers the shared initialisation that the static getters also
	 * perform.
	 */
	Model() {
		initInfo();
	}

	public static void initInfo() {
		// mLoaded makes the Build.MODEL lookup run once per process.
		if (!mLoaded) {
			mInfo = setModelInfo();
			mLoaded = true;
		}
	}

	// Returns the model bits combined with the operator bits for the current device
	public static int setModelInfo(){
	
		// Checks run in order on substrings and the first hit wins; some branches return a model
		// code with carrier bits 0, and an unknown model gives 0. Example: "IM-A850K" gives EF49 |
		// KT = 6656 | 2 = 6658.
		if (Build.MODEL.contains("IM-A690S")) return EF13 | SK_TELECOM;
		if (Build.MODEL.contains("IM-A650S")) return EF12 | SK_TELECOM;
		if (Build.MODEL.contains("IM-A800") || Build.MODEL.contains("IM-A810") || Build.MODEL.contains("IM-A820")) return EF39;
		if (Build.MODEL.contains("IM-A830S")) return EF47 | SK_TELECOM;
		if (Build.MODEL.contains("IM-A830K")) return EF45 | KT;
		if (Build.MODEL.contains("IM-A830L")) return EF46 | LG_U_PLUS;
		if (Build.MODEL.contains("STAR_Q") || Build.MODEL.contains("ADR910L")) return STAR_Q | VERIZON;
		if (Build.MODEL.contains("PREMIA_V") || Build.MODEL.contains("ADR930L")) return PREMIA_V | VERIZON;
		if (Build.MODEL.contains("OSCAR")) return OSCAR | ATT;
		if (Build.MODEL.contains("PRESTO")) return PRESTO | ATT;
		if (Build.MODEL.contains("MAGNUS") || Build.MODEL.contains("PantechP9090")) return MAGNUS | ATT;
		if (Build.MODEL.contains("IM-A840S")) return EF44 | SK_TELECOM;
		if (Build.MODEL.contains("SIRIUSLTE") || Build.MODEL.contains("PTL21")) return SIRIUS_LTE | KDDI;
		if (Build.MODEL.contains("IM-A850S") || Build.MODEL.contains("EF48S")) return EF48 | SK_TELECOM;
		if (Build.MODEL.contains("IM-A850K") || Build.MODEL.contains("EF49K")) return EF49 | KT;
		if (Build.MODEL.contains("IM-A850L") || Build.MODEL.contains("EF50L")) return EF50 | LG_U_PLUS;
		if (Build.MODEL.contains("IM-A860S") || Build.MODEL.contains("EF51S")) return EF51 | SK_TELECOM;
		if (Build.MODEL.contains("IM-A860K") || Build.MODEL.contains("EF51K")) return EF51 | KT;
		if (Build.MODEL.contains("IM-A860L") || Build.MODEL.contains("EF51L")) return EF51 | LG_U_PLUS;
		if (Build.MODEL.contains("EF52S") || Build.MODEL.contains("IM-A870S")) return EF52 | SK_TELECOM;
		if (Build.MODEL.contains("EF52K") || Build.MODEL.contains("IM-A870K")) return EF52 | KT;
		if (Build.MODEL.contains("EF52L") || Build.MODEL.contains("IM-A870L")) return EF52 | LG_U_PLUS;
		if (Build.MODEL.contains("BLUEBIRD") || Build.MODEL.contains("ADR970L")) return BLUEBIRD | VERIZON;
		if (Build.MODEL.contains("A880")) return EF56;
		if (Build.MODEL.contains("A890")) return EF59;
		if (Build.MODEL.contains("A900") || Build.MODEL.contains("EF60S") || Build.MODEL.contains("EF61K")
				|| Build.MODEL.contains("EF62L")) return EF60;
		if (Build.MODEL.contains("A910") || Build.MODEL.contains("EF63")) return EF63;
		if (Build.MODEL.contains("A920")) return EF65S;
		return 0;
	}
	
	public static int getModelInfo() {
		initInfo();			
		return mInfo;
	}

	public static int getOperatorInfo() {
		initInfo();			
		return mInfo & OPERATOR_MASK;
	}

	public static boolean isDomestic() {
		initInfo();
		// Only the three domestic carrier codes count; a value with carrier bits 0, such as from
		// the EF39 or EF56 branches, is not domestic.
		switch (mInfo & OPERATOR_MASK) {
		case Model.SK_TELECOM:
		case Model.KT:
		case Model.LG_U_PLUS:
			return true;
		default:
			return false;
		}
	}

	public static boolean isOverseas() {
		return !isDomestic();
	}

	/**
	 * Matches a full combined code, a carrier code or a model code: with 4098, is(4098), is(KT)
	 * and is(EF45) are true and is(SK_TELECOM) is false; is(0) is true for any value with carrier
	 * bits 0.
	 */
	public static boolean is(int modelinfo) {
		initInfo();
		return ((mInfo == modelinfo) || ((mInfo & OPERATOR_MASK) == modelinfo) || ((mInfo & MODEL_MASK) == modelinfo));
	}

	/**
	 * Compares only the model bits as a number: with 4098 (model 4096), isOver(EF39=3328) is true
	 * and isOver(EF44=5632) is false.
	 */
	public static boolean isOver(int modelinfo) {
		initInfo();
		return ((mInfo & MODEL_MASK) >= modelinfo);
	}
}
