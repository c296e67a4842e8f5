/*
 * Draws a hue-and-shade field above a horizontal strip, and turns touches on either one into a
 * picked color that it reports through Callback. A touch in the field samples the field bitmap and
 * rebuilds the strip as a white-to-color-to-black gradient in mSaturBitmap. It then samples that
 * strip at the thumb position. A touch on the strip only moves the thumb and samples again. The
 * first area a gesture lands in keeps the gesture until the finger lifts. Both bitmaps are
 * released on detach and rebuilt on attach, and setPalette restores a saved color, shade and thumb
 * position.
 */
package com.almero.app.displaypicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class PatternPalette extends View {

	/**
	 * Called with the strip color under the thumb after every touch that moves the field circle or
	 * the thumb.
	 */
	public static interface Callback {
		public void onPaletteColorChanged(int color);
	}

	/**
	 * Records which area the current gesture belongs to; with NONE, the next touch can claim
	 * either area.
	 */
	private static final int SELECT_MODE_NONE = 0;
	private static final int SELECT_MODE_COLOR = 1;
	private static final int SELECT_MODE_SATUR = 2;

	/**
	 * The field and strip sizes are fixed pixel values rather than measured from the view; init
	 * builds the whole layout from them.
	 */
	private static final int PORT_COLOR_WIDTH = 984;
	private static final int PORT_COLOR_HEIGHT = 396;

	private static final int LAND_COLOR_WIDTH = PORT_COLOR_WIDTH;
	private static final int LAND_COLOR_HEIGHT = PORT_COLOR_HEIGHT;

	private static final int PORT_SATUR_WIDTH = PORT_COLOR_WIDTH;
	private static final int PORT_SATUR_HEIGHT = 100;

	private static final int LAND_SATUR_WIDTH = PORT_SATUR_HEIGHT;
	private static final int LAND_SATUR_HEIGHT = LAND_COLOR_HEIGHT;

	private static final int PORT_MIDDLE_MARGIN = 20;
	private static final int LAND_MIDDLE_MARGIN = 40;

	/**
	 * init overwrites this with the starting progress, which is the thumb's x divided by the strip
	 * width.
	 */
	public static float DEFAULT_PROGRERSS_MID_VALUE = 0.5304878f;

	private static final boolean mIsLandscape = false;
	private int mSelectMode;

	private int mColorX, mColorY;
	private int mColorW, mColorH;
	private int mSaturX, mSaturY;
	private int mSaturW, mSaturH;
	private int mMarginL, mMarginT;
	private int mMarginR, mMarginB;

	private int mColorValue;
	private int mSaturValue;
	private float mSaturProgress;

	private Bitmap mColorBitmap;
	private Bitmap mSaturBitmap;
	private Canvas mSaturCanvas;
	private Drawable mThumbNormal;
	private Drawable mThumbPressed;

	private float mCircleX, mCircleY;
	private float mThumbX, mThumbY;

	private Paint mSaturPaint;
	private Paint mCirclePaint;
	private Paint mPaintSatOut;
	private Rect mRectSatOut;
	private RectF mRectFSatOut;
	private Rect mRectBaseOut;
	private RectF mRectFBaseOut;

	/**
	 * These are static, so each init reloads them from the dimension resources, and the new values
	 * apply to every instance.
	 */
	private static int PORT_THUMB_WIDTH = 20;
	private static int PORT_THUMB_HEIGHT = 120;
	private static int LAND_THUMB_WIDTH = PORT_THUMB_HEIGHT;
	private static int LAND_THUMB_HEIGHT = PORT_THUMB_WIDTH;

	private Context mContext;
	private Callback mCallback;
	
	/**
	 * Builds the field from two gradients. A red-to-red hue sweep runs across the width. A
	 * white-to-transparent-to-black gradient runs down the height and is drawn over the sweep with
	 * SRC_ATOP. The rows therefore fade from near white at the top, through the pure hue in the
	 * middle, to near black at the bottom.
	 */
	private Bitmap getBaseColorBmp(int aWidth, int aHeight) {
		final Paint shaderPaint = new Paint();
		shaderPaint.setAntiAlias(true);

		final int[] hColors = new int[] {
			0xFFFF0000, /* RED */
			0xFFFFFF00, /* YELLOW */
			0xFF00FF00, /* GREEN */
			0xFF00FFFF, /* CYAN */
			0xFF0000FF, /* BLUE */
			0xFFFF00FF, /* MAGENTA */
			0xFFFF0000, /* RED */
		};

		final float[] hColorPos = new float[] {
			0f,
			0.17f,
			0.34f,
			0.51f,
			0.68f,
			0.85f,
			1f
		};

		final int[] vColors = new int[] {
			Color.WHITE,
			0,
			Color.BLACK
		};
		final float[] vColorPos = new float[] { 0f, (1f / 2f), 1f };

		final LinearGradient shaderHorizontal = new LinearGradient(
			0, 0, aWidth - 1, 0,
			hColors, hColorPos, Shader.TileMode.REPEAT
		);

		final LinearGradient shaderVertiacl = new LinearGradient(
			0, 0, 0, aHeight - 1,
			vColors, vColorPos, Shader.TileMode.CLAMP
		);

		final ComposeShader composeShader = new ComposeShader(
			shaderHorizontal, shaderVertiacl, PorterDuff.Mode.SRC_ATOP
		);

		shaderPaint.setShader(composeShader);

		final Bitmap buffer = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);

		// draw on offscreen bitmap
		final Canvas offScreen = new Canvas(buffer);

		// fill bitmap with current shader
		offScreen.drawRect(0, 0, aWidth, aHeight, shaderPaint);

		return buffer;
	}

	public PatternPalette(Context context) {
		super(context);
		init(context);
	}

	public PatternPalette(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PatternPalette(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	private void init(Context context) {
		mContext = context;
		
		PORT_THUMB_WIDTH = (int) mContext.getResources().getDimension(R.dimen.pattern_knob_w);
		PORT_THUMB_HEIGHT = (int) mContext.getResources().getDimension(R.dimen.pattern_knob_h);
		
		LAND_THUMB_WIDTH = PORT_THUMB_HEIGHT;
		LAND_THUMB_HEIGHT = PORT_THUMB_WIDTH;
		
		mSelectMode = SELECT_MODE_NONE;

		// The margins let the thumb overhang the strip: half the thumb width on the left and
		// right, and above and below, half of whatever the thumb height exceeds the strip's 100
		// pixels.
		mMarginL = PORT_THUMB_WIDTH / 2;
		mMarginR = mMarginL;
		mMarginT = (PORT_THUMB_HEIGHT - PORT_SATUR_HEIGHT) / 2;
		mMarginB = mMarginT;

		mColorX = mMarginL;
		mColorY = 0;

		mColorW = PORT_COLOR_WIDTH;
		mColorH = PORT_COLOR_HEIGHT;

		mSaturX = mColorX;
		// The strip starts 20 pixels below the field, so with the field at y 0 the strip spans y
		// 416 to 516.
		mSaturY = mColorY + mColorH + PORT_MIDDLE_MARGIN;

		mSaturW = PORT_SATUR_WIDTH;
		mSaturH = PORT_SATUR_HEIGHT;

		// The thumb starts at the middle of the strip. Because mThumbX includes the left margin,
		// the starting progress is (mMarginL + 492) / 984; a 20-pixel-wide thumb gives 502 / 984.
		mThumbX = mSaturX + mSaturW / 2;
		mThumbY = mSaturY;

		if (mColorBitmap == null) mColorBitmap = getBaseColorBmp(mColorW,mColorH);

		mThumbNormal = getResources().getDrawable(R.drawable.v_note_black_picker_nor);
		mThumbPressed = getResources().getDrawable(R.drawable.v_note_black_picker_touch);

		mThumbNormal.setBounds(0, 0, PORT_THUMB_WIDTH, PORT_THUMB_HEIGHT);
		mThumbPressed.setBounds(0, 0, PORT_THUMB_WIDTH, PORT_THUMB_HEIGHT);

		mSaturValue = Color.BLACK;
		mSaturProgress = mThumbX / mSaturW;
		DEFAULT_PROGRERSS_MID_VALUE = mThumbX / mSaturW;

		mSaturPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSaturPaint.setStyle(Paint.Style.FILL);

		// setPaletteColorChanged samples mSaturBitmap, and setSaturShader paints into it through
		// mSaturCanvas, so both must exist before the call below.
		mSaturBitmap = Bitmap.createBitmap(mSaturW, mSaturH, Bitmap.Config.ARGB_8888);
		mSaturCanvas = new Canvas(mSaturBitmap);

		mCirclePaint = new Paint();
		mCirclePaint.setColor(0xffffffff);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(10f);

		setSaturShader(Color.BLACK);

		mRectSatOut = new Rect(mSaturX, mSaturY, mSaturX + mSaturW, mSaturY + mSaturH);
		mRectFSatOut = new RectF(mRectSatOut);

		mPaintSatOut = new Paint();

		mRectBaseOut = new Rect(mColorX, mColorY, mColorX + mColorW, mColorY + mColorH);
		mRectFBaseOut = new RectF(mRectBaseOut);

		mPaintSatOut.setColor(0x40000000);
		mPaintSatOut.setStrokeWidth(2f);
		mPaintSatOut.setStyle(Paint.Style.STROKE);
	}

	public int getColorValue() {
		return mColorValue;
	}

	public int getSaturValue() {
		return mSaturValue;
	}

	public void setSaturValue(int color) {
		mSaturValue = color;
	}

	public float getSaturProgress() {
		return mSaturProgress;
	}

	/**
	 * Restores a saved state without firing the callback. saturProgress * mSaturW reverses the
	 * ratio stored by setPaletteColorChanged, so a saved progress puts the thumb back where it
	 * was. A colorValue of 0 leaves the strip gradient unchanged.
	 */
	public void setPalette(int colorValue, int saturValue, float saturProgress) {
		mColorValue = colorValue;
		mSaturValue = saturValue;
		mSaturProgress = saturProgress;

		setSaturShader(mColorValue);

		mThumbX = (mSaturW * saturProgress);

		invalidate();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// Drops any gesture in progress, so a hidden view does not reappear with the pressed thumb
		// or the field circle still drawn.
		mSelectMode = SELECT_MODE_NONE;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Replaces any requested size with what the fixed layout needs. The width is the field
		// plus both side margins. The height runs from the top down to the strip's bottom plus the
		// lower margin.
		params.width = mMarginL + mColorW + mMarginR;
		params.height = mSaturY + mSaturH + mMarginB;
		super.setLayoutParams(params);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Rebuilds what onDetachedFromWindow released, with the strip of the last picked color.
		if (mColorBitmap == null) mColorBitmap = getBaseColorBmp(mColorW, mColorH);
		if (mSaturBitmap == null) {
			mSaturBitmap = Bitmap.createBitmap(mSaturW, mSaturH, Bitmap.Config.ARGB_8888);
			mSaturCanvas = new Canvas(mSaturBitmap);
			setSaturShader(mColorValue);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// onAttachedToWindow rebuilds both bitmaps.
		if (mColorBitmap != null) {
			mColorBitmap.recycle();
			mColorBitmap = null;
		}

		if (mSaturBitmap != null) {
			mSaturBitmap.recycle();
			mSaturBitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mColorBitmap != null)
			canvas.drawBitmap(mColorBitmap, mColorX, mColorY, null);

		canvas.drawRoundRect(mRectFBaseOut, 3, 3, mPaintSatOut);

		// The circle's radius equals its 10-pixel stroke width, and the circle is drawn only while
		// a field drag is active.
		if (mSelectMode == SELECT_MODE_COLOR)
			canvas.drawCircle(mCircleX, mCircleY, mCirclePaint.getStrokeWidth(), mCirclePaint);

		canvas.drawRect(mSaturX, mSaturY, mSaturX + mSaturW, mSaturY + mSaturH, mSaturPaint);
		canvas.drawRoundRect(mRectFSatOut, 3, 3, mPaintSatOut);

		if (mSelectMode == SELECT_MODE_SATUR) {

			// Translating by the margins centers the thumb horizontally on mThumbX and vertically
			// around the strip.
			if (mThumbPressed != null) {
				canvas.save();
				canvas.translate(mThumbX - mMarginL, mThumbY - mMarginT);				
				mThumbPressed.draw(canvas);
				canvas.restore();
			}
		} else {
			if (mThumbNormal != null) {
				canvas.save();
				canvas.translate(mThumbX - mMarginL, mThumbY - mMarginT);		
				mThumbNormal.draw(canvas);
				canvas.restore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true, so the view receives the whole gesture. On up or cancel, the last
		// position is still applied before the mode is released.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setMove(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setMove(event.getX(), event.getY());
			mSelectMode = SELECT_MODE_NONE;
			invalidate();			
			break;
		}

		return true;
	}

	/**
	 * A color of 0 is ignored and leaves both the previous gradient and mColorValue unchanged.
	 * Otherwise the gradient runs white, then the color, then black across the strip width. It is
	 * painted into mSaturBitmap, which is the bitmap that gets sampled, and mSaturPaint keeps the
	 * shader for onDraw.
	 */
	private void setSaturShader(int color) {
		if (color != 0){
			int[] colors = new int[] { Color.WHITE, color, Color.BLACK };
			float[] positions = new float[] { 0.0f, 0.5f, 1.0f };
			Shader shader = new LinearGradient(0, 0,  mSaturW, 0, colors, positions, Shader.TileMode.CLAMP);
	
			mSaturPaint.setShader(shader);
			mSaturCanvas.drawPaint(mSaturPaint);
	
			mColorValue = color;
		}
	}

	private void setPaletteColorChanged() {
		if (mSaturBitmap != null) {
			// mThumbY stays at mSaturY, so this samples the strip's top row at the thumb's x. The
			// stored progress is mThumbX divided by the strip width, with the left offset
			// included.
			int color = mSaturBitmap.getPixel((int) mThumbX - mSaturX, (int) mThumbY - mSaturY);
			
			if (mCallback != null) mCallback.onPaletteColorChanged(color);

			mSaturValue = color;

			mSaturProgress = (mThumbX / mSaturW);
		}
	}

	private void setMove(float x, float y) {
		// A gesture already bound to the strip never switches to the field, and the reverse also
		// holds. With no mode set, the first area the finger touches claims the gesture, and
		// touches outside both areas do nothing.
		if (mSelectMode != SELECT_MODE_SATUR
				&& x >= mColorX && x < (mColorX + mColorW)
				&& y >= mColorY && y < (mColorY + mColorH)) {
			mSelectMode = SELECT_MODE_COLOR;
		} else if (mSelectMode != SELECT_MODE_COLOR
				&& x >= mSaturX && x < (mSaturX + mSaturW)
				&& y >= mSaturY && y < (mSaturY + mSaturH)) {
			mSelectMode = SELECT_MODE_SATUR;
		}

		if (mSelectMode == SELECT_MODE_COLOR) {
			mCircleX = x;
			mCircleY = y;

			// Clamping to the field means a drag that leaves it keeps sampling the edge pixel
			// instead of reading outside the bitmap.
			if (mCircleX < mColorX) mCircleX = mColorX;
			if (mCircleX >= mColorX + mColorW) mCircleX = mColorX + mColorW - 1;
			if (mCircleY < mColorY) mCircleY = mColorY;
			if (mCircleY >= mColorY + mColorH) mCircleY = mColorY + mColorH - 1;

			int color = mColorBitmap.getPixel((int) mCircleX - mColorX, (int) mCircleY - mColorY);

			// The strip must be rebuilt before sampling, so the reported color is the shade of the
			// new hue at the thumb's current position, not the raw field pixel.
			setSaturShader(color);
			setPaletteColorChanged();

			invalidate();
		} else if (mSelectMode == SELECT_MODE_SATUR) {
			mThumbX = x;

			// The clamping mirrors the field case; only x follows the finger.
			if (mThumbX < mSaturX) mThumbX = mSaturX;
			if (mThumbX >= mSaturX + mSaturW) mThumbX = mSaturX + mSaturW - 1;
			if (mThumbY < mSaturY) mThumbY = mSaturY;
			if (mThumbY >= mSaturY + mSaturH) mThumbY = mSaturY + mSaturH - 1;

			setPaletteColorChanged();
			invalidate();
		}
	}

}
