/*
 * Holds the shared constants and the shared selection state for the pattern thumbnails. The
 * storage paths, file prefixes, resource id arrays and color tables are fixed values. The static
 * item list, the adapter and the select-all flag are mutable and shared between activities. The
 * list and the adapter must be assigned before the checking methods or PatternDelete run. The
 * checking methods never touch the first PATTERN_IMAGE_DEFAULT_COUNT items, and they keep
 * mInSelectAll in step with the checked flags of the remaining items.
 */
package com.almero.app.displaypicker;

import android.os.Environment;

import java.util.List;

public class PatternConst {
	public static final int FIRSTTIME_COPY_VER =2;
	
	/**
	 * This field is not final, so any code can change it at runtime and every reader sees the new
	 * value.
	 */
	public static boolean FEATURE_CHANGE_SCENE_CREATENEW	= true;
	
	// Pattern config db
	public static final String PATTERN_DB = "pattern.editor.config";
	public static final String PATTERN_DB_SCORLL_IDX = "SCROLL_IDX";
	/**
	 * Used as a key together with FIRSTTIME_COPY_VER, which is the value compared against it.
	 */
	public static final String FIRSTTIME_COPYOPERATION = "COPY_VERSION";
	
	// Pattern prefix
	public static final String PATTERN_FILE_PREFIX = "pattern_";
	/**
	 * PATTERN_FILE_PREFIX is itself the start of both longer prefixes, so a startsWith test on
	 * "pattern_" also matches thumb and image files.
	 */
	public static final String PATTERN_FILE_PREFIX_THUMB = "pattern_thumb_";
	public static final String PATTERN_FILE_PREFIX_IMAGE = "pattern_image_";
	public static final String PATTERN_FILE_EXTENSION = ".jpg";
	
	// Request codes
	public static final int PATTERN_REQUEST_PATTERN_EDITOR			= 1;
	public static final int PATTERN_REQUEST_THUMBLIST_EDIT			= 2;
	public static final int PATTERN_REQUEST_PATTERN_DELETE			= 2;
	public static final int PATTERN_REQUEST_PATTERN_EXECUTE 		= 3;
	public static final int PATTERN_REQUEST_FIRSTLOADING_DONE		= 4;
	
	// Preference keys
	public static final String PREF_EXTRA_SAVEDNUM = "saved_num";
	public static final String PREF_DEFAULT_PATTERN_NUM = "pref_def_pat_num";
		
	// Pattern directory
	public static final String EX_MEM_PATH = Environment.getExternalStorageDirectory().getPath();
	public static final String PATTERN_DIR_NAME_ROOT = ".PatternEditor";
	public static final String PATTERN_DIR_NAME_DEFAULT = "default";
	public static final String PATTERN_DIR_NAME_CUSTOM = "custom";
	public static final String PATTERN_DIR_NAME_IMAGE = "image";
	public static final String PATTERN_DIR_NAME_THUMB = "thumb";	
	/**
	 * Each path below is built from the one above it; for example, PATTERN_DIR_PATH_CUSTOM_THUMB
	 * becomes <external storage>/.PatternEditor/custom/thumb.
	 */
	public static final String PATTERN_DIR_PATH_ROOT = EX_MEM_PATH + "/" + PATTERN_DIR_NAME_ROOT;
	public static final String PATTERN_DIR_PATH_DEFAULT = PATTERN_DIR_PATH_ROOT + "/" + PATTERN_DIR_NAME_DEFAULT;
	public static final String PATTERN_DIR_PATH_CUSTOM = PATTERN_DIR_PATH_ROOT + "/" + PATTERN_DIR_NAME_CUSTOM;
	public static final String PATTERN_DIR_PATH_DEFAULT_IMAGE = PATTERN_DIR_PATH_DEFAULT + "/" + PATTERN_DIR_NAME_IMAGE;
	public static final String PATTERN_DIR_PATH_DEFAULT_THUMB = PATTERN_DIR_PATH_DEFAULT + "/" + PATTERN_DIR_NAME_THUMB;
	public static final String PATTERN_DIR_PATH_CUSTOM_IMAGE = PATTERN_DIR_PATH_CUSTOM + "/" + PATTERN_DIR_NAME_IMAGE;
	public static final String PATTERN_DIR_PATH_CUSTOM_THUMB = PATTERN_DIR_PATH_CUSTOM + "/" + PATTERN_DIR_NAME_THUMB;
	
	// Intent Action
	public static final String ACTION_PATTERN_DELETE_THUMB_EDIT = "ACTION_PATTERN_DELETE_THUMB";
	public static final String ACTION_PATTERN_ENTER_THUMB_EDIT = "ACTION_PATTERN_ENTER_THUMB_EDIT";
	public static final String ACTION_PATTERN_EXIT_THUMB_EDIT = "ACTION_PATTERN_EXIT_THUMB_EDIT";
	public static final String ACTION_PATTERN_FIRSTLOADING_DONE = "ACTION_PATTERN_FIRSTLOADING_DONE";
	
	// Thumb image count
	public static final int PATTERN_USER_MAX_COUNT = 50;
	public static final int PATTERN_THUMB_CACHE_COUNT = 50;
	/**
	 * The first items of the list are the default patterns, which are never checked or deleted.
	 */
	public static final int PATTERN_IMAGE_DEFAULT_COUNT = 9;
	/**
	 * The thumb size and current thumb count are mutable statics, not constants;
	 * PATTERN_CURRENT_THUMB_COUNT starts at 6, the length of PATTERN_DEF_THUMB_IDS and
	 * PATTERN_DEF_IMG_IDS.
	 */
	public static int PATTERN_THUMB_WIDTH = 232;
	public static int PATTERN_THUMB_HEIGHT = 232;
	public static int PATTERN_CURRENT_THUMB_COUNT = 6;
	
	/**
	 * This is a global mutable flag that is shared by every user of this class.
	 */
	public static boolean PATTERN_ENTER_SAVING_PROC = false;
	
	// Progress max count
	public final static int PATTERN_PROGRESS_FILE_COUNT = 100;
	
	public static final int DEFAULT_COMPRESS_QUALITY = 90;
		
	/**
	 * Has eleven entries, pattern_00 to pattern_10, which match PATTERN_SCROLL_VIEW_IDS_BASE and
	 * PATTERN_SCROLL_RES_IDS position by position.
	 */
	public static final int PATTERN_SCROLL_VIEW_IDS[] = {
		R.id.pattern_00, R.id.pattern_01, R.id.pattern_02, R.id.pattern_03, R.id.pattern_04,
		R.id.pattern_05, R.id.pattern_06, R.id.pattern_07, R.id.pattern_08, R.id.pattern_09, R.id.pattern_10		
	};
	
	public static final int PATTERN_SCROLL_VIEW_IDS_BASE[] = {
		R.id.pattern_00_base, R.id.pattern_01_base, R.id.pattern_02_base, R.id.pattern_03_base, R.id.pattern_04_base,
		R.id.pattern_05_base, R.id.pattern_06_base, R.id.pattern_07_base, R.id.pattern_08_base, R.id.pattern_09_base, R.id.pattern_10_base
	};
	
	/**
	 * Has eight view ids, one for each of the eight colors in PATTERN_DEFAULT_COLOR_RGB at the
	 * same index.
	 */
	public static final int PATTERN_DEFAULT_COLOR_IDS[] = {
		R.id.def_color_00, R.id.def_color_01, R.id.def_color_02, R.id.def_color_03, 
		R.id.def_color_04, R.id.def_color_05, R.id.def_color_06, R.id.def_color_07, 	
	};
	
	/**
	 * Index 0 holds 0 instead of a drawable, so entries 1 to 10 line up with pattern_01 to
	 * pattern_10 in the view id arrays.
	 */
	public static final int PATTERN_SCROLL_RES_IDS[] = {
		0, R.drawable.pattern_img_01, R.drawable.pattern_img_02, R.drawable.pattern_img_03, R.drawable.pattern_img_04, R.drawable.pattern_img_05,
		R.drawable.pattern_img_06, R.drawable.pattern_img_07, R.drawable.pattern_img_08, R.drawable.pattern_img_09, R.drawable.pattern_img_10,
	};
	
	public static final int PATTERN_DEF_THUMB_IDS[] = {
	 R.drawable.pattern_frame_01, R.drawable.pattern_frame_02, R.drawable.pattern_frame_03, R.drawable.pattern_frame_04,
	 R.drawable.pattern_frame_05, R.drawable.pattern_frame_06
	};
	
	public static final int PATTERN_DEF_IMG_IDS[] = {
	 R.drawable.pattern_img_01, R.drawable.pattern_img_02, R.drawable.pattern_img_03, R.drawable.pattern_img_04,
	 R.drawable.pattern_img_05, R.drawable.pattern_img_06
	};
	
	public static final int PATTERN_DEFAULT_COLOR_RGB[] = {
		0xFF000000, 0xFFFFFFFF, 0xFFECF007, 0xFFFF0008, 0xFF9620C1, 0xFF005ED2, 0xFF85D403,0xFFFEA31F
	};
	
	/**
	 * Has ten entries, while each PATTERN_TABLE below holds eight colors.
	 */
	public static final int PATTERN_DEFTHUMB_DEF_COLOR_RGB[] = {
		0xFFFFFFFF, 0xFFFFFFFF, 0xFFBABABA, 0xFF000000, 0xFFFAFAFA, 0xFF6494C4, 0xFFFAFAFA, 0xFFCAA8CD, 0xFFFCF7CC, 0xFF4B5569	
	};
	
	public static final int[] PATTERN_TABLE_01 = { 0xFFFFFFFF,	0xFFCAE7DE,	0xFFD0E3EC,	0xFFF8E6D9,	0xFFE6C9A2,	0xFFDBF26D,	0xFFDBD4E4,	0xFFAA5DAE };
	public static final int[] NEW_PATTERN_TABLE_01 = {0xFFEFE104, 0xFFBCED45, 0xFFA2ED13, 0xFF6494C4 , 0xFF85C3E0 , 0xFFE48B95 , 0xFF9D72C8 , 0xFFEF8E04 };
	public static final int[] PATTERN_TABLE_02 = { 0xFFFFFFFF,	0xFFF0F0F0,	0xFFD4F4EA,	0xFFCFE8F4,	0xFFE1DFF6,	0xFFFDD089,	0xFF637178,	0xFF571C22 };
	public static final int[] PATTERN_TABLE_03 = { 0xFFBABABA, 	0xFFA3D5C5, 0xFFAED1E1, 0xFF9FB5C1, 0xFFECCB9D, 0xFFE697A0, 0xFFA37DC8, 0xFF383838 };
	public static final int[] PATTERN_TABLE_04 = { 0xFF000000,	0xFF474747,	0xFF9FB5C1,	0xFF76BFA8,	0xFF68A3C0,	0xFFE0A763,	0xFFE97984,	0xFF926ABC };
	public static final int[] PATTERN_TABLE_05 = { 0xFFFAFAFA,	0xFFD6F4DF,	0xFFD0EAF7,	0xFFB8CFDC,	0xFFF9E6CC,	0xFFFBDADE,	0xFFE9DDF3,	0xFF303030 };
	public static final int[] PATTERN_TABLE_06 = { 0xFF6494C4,	0xFF9CB9C9,	0xFF69B69B,	0xFFDC7882,	0xFF348DE0,	0xFF5C5C5C,	0xFF734AA7,	0xFF020A32 };
	public static final int[] PATTERN_TABLE_07 = { 0xFFFAFAFA,	0xFFE9FF84,	0xFFCEE3ED,	0xFFBFF1FF,	0xFF89BBFF,	0xFFFFE5D2,	0xFFEEDAF0,	0xFFB94BBF };
	public static final int[] PATTERN_TABLE_08 = { 0xFFB383B7,	0xFF8386B7,	0xFF729F7A,	0xFF759DB0,	0xFF9E876C,	0xFF666344,	0xFF929292,	0xFF454545 };
	public static final int[] PATTERN_TABLE_09 = { 0xFFFCF7CC,	0xFFD8FCCC,	0xFFCCE5FC,	0xFFBDECE5,	0xFFCCC9FF,	0xFFDCD884,	0xFFFFFFFF,	0xFF2E2E2E };
	public static final int[] PATTERN_TABLE_10 = { 0xFF4B5569,	0xFF774DA9,	0xFF7E7E7E,	0xFFC9AC9F,	0xFFB7D371,	0xFF84BB6C,	0xFFABC2C7,	0xFFA2BFE6 };	

	/**
	 * Is shared with PatternDelete, which reads and toggles the checked flags in place, so both
	 * sides see the same ItemInfo objects.
	 */
	static List<PatternSupport.ItemInfo> mItemList;
	static PatternThumbAdapter mPatternAdapter;
	
	public final static int PATTERN_HANDLER_DELETE_CANCEL	= 1;
	public final static int PATTERN_MESSAGE_DODELETE = 103;
	
	public final static String TOKEN_OPERATION_DELETE        = "TOKEN_OPERATION_DELETE";
	
	public static final int EXTRA_DELAY_FOR_SMCOVER_WALLPAPER = 2001; 
	
	/**
	 * Is true only while every non-default item is checked; setChecked, selectAll and deselectAll
	 * keep it in sync.
	 */
	static boolean mInSelectAll = false;
	
	/**
	 * Clears only the mode flag; the checked flags in mItemList stay as they are.
	 */
	public static void initDeleteVariables() {
        mInSelectAll = false;
    }

	// The first 9 items are default patterns and are never checked
	public static int setChecked(int pos, boolean checked) {
		mItemList.get(pos).checked = checked;
		int checkcount = getCheckedCount();
		if(checkcount == (mItemList.size()-PATTERN_IMAGE_DEFAULT_COUNT)) {
			mInSelectAll = true;
		} else {
			mInSelectAll = false;
		}
		return checkcount;
	}
	
	/**
	 * Starts scanning at index PATTERN_IMAGE_DEFAULT_COUNT, so a flag set on a default item is
	 * never counted.
	 */
	public static int getCheckedCount(){
		int iCount = 0;
        int iSize = mItemList.size();
        for(int i = PATTERN_IMAGE_DEFAULT_COUNT; i < iSize; i++){
            if(mItemList.get(i).checked){
                iCount++;
            }
        }
        return iCount;
    }
	
	/**
	 * Marks every user item and sets the mode flag directly, without recounting.
	 */
	public static void selectAll() {
		int iSize = mItemList.size();
        for(int i = PATTERN_IMAGE_DEFAULT_COUNT; i < iSize; i++){
            if(!mItemList.get(i).checked){
                mItemList.get(i).checked = true;
            }
        }
        mInSelectAll = true;
	}
	
	public static boolean inSelectAllMode() {
        return mInSelectAll;
    }
	
	/**
	 * Unmarks every user item and clears the mode, which is the inverse of selectAll over the same
	 * index range.
	 */
	public static void deselectAll() {
		int iSize = mItemList.size();
        for(int i = PATTERN_IMAGE_DEFAULT_COUNT; i < iSize; i++){
            if(mItemList.get(i).checked){
                mItemList.get(i).checked = false;
            }
        }
        mInSelectAll = false;
	}
}
