/*
 * Fills the view with copies of a pattern drawable tiled around the view's center, and can also
 * draw a 3-by-3 block of the same tiles into a given canvas. The tile size starts at
 * PatternConst's thumb size and is multiplied by the scale passed to setPattern or
 * setPatternScale. setPatternScale also computes mDX and mDY, which keep a scaled tile centered in
 * captureCurrent. onSizeChanged records the view size that drawPreview tiles against.
 */
package com.almero.app.displaypicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class PatternPreview extends View {

	private Drawable mPatternDrawable;

	private float mPatternWidth;
	private float mPatternHeight;

	private int mDX;
	private int mDY;

	private int mResId;

	private float mScale;

	private int mCurViewWidth;
	private int mCurViewHeight;

	// capture current position
	public int m_c_x = 0;
	public int m_c_y = 0;

	public PatternPreview(Context context) {
		super(context);
		init();
	}

	public PatternPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PatternPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPatternWidth = PatternConst.PATTERN_THUMB_WIDTH;
		mPatternHeight = PatternConst.PATTERN_THUMB_HEIGHT;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mCurViewWidth = w;
		mCurViewHeight = h;
	}

	/**
	 * Reloads the drawable only when the id or the scale has changed, or when none is loaded; an
	 * id of 0 clears it, so nothing is drawn. Unlike setPatternScale, this leaves mDX and mDY as
	 * they were.
	 */
	public void setPattern(int resId, float scale) {
		if (mResId != resId ||
			mPatternDrawable == null ||
			!PatternUtil.equalf(mScale, scale)
		) {
			mResId = resId;
			mScale = scale;

			if (mResId == 0) {
				mPatternDrawable = null;
				invalidate();
			} else {
				mPatternWidth = PatternConst.PATTERN_THUMB_WIDTH * mScale;
				mPatternHeight = PatternConst.PATTERN_THUMB_HEIGHT * mScale;

				mPatternDrawable = getResources().getDrawable(resId);
				mPatternDrawable.setBounds(0, 0, (int) mPatternWidth, (int) mPatternHeight);
				
				invalidate();
			}
		}
	}

	/**
	 * Loads the drawable at the unscaled size but keeps mScale, so a later setPatternScale call
	 * with an equal scale does not resize it.
	 */
	public void setPatternResId(int resId) {
		if (mResId != resId || mPatternDrawable == null) {
			mResId = resId;

			if (mResId == 0) {
				mPatternDrawable = null;
				invalidate();
			} else {
				mPatternWidth = PatternConst.PATTERN_THUMB_WIDTH;
				mPatternHeight = PatternConst.PATTERN_THUMB_HEIGHT;

				mPatternDrawable = getResources().getDrawable(resId);
				mPatternDrawable.setBounds(0, 0, (int) mPatternWidth, (int) mPatternHeight);
				
				invalidate();
			}
		}
	}

	public Drawable getDrawable() {
		return mPatternDrawable;
	}

	public void setPatternScale(float scale) {
		if (!PatternUtil.equalf(mScale, scale)) {
			mScale = scale;

			mPatternWidth = PatternConst.PATTERN_THUMB_WIDTH * mScale;
			mPatternHeight = PatternConst.PATTERN_THUMB_HEIGHT * mScale;

			if (mPatternDrawable != null) {
				mPatternDrawable.setBounds(0, 0, (int) mPatternWidth, (int) mPatternHeight);
			}

			// These offsets are half the growth over the unscaled size: a 100-pixel thumb at scale
			// 1.5 gives 150-pixel tiles and an mDX of 25.
			mDX = (int) ((mPatternWidth - PatternConst.PATTERN_THUMB_WIDTH) / 2);
			mDY = (int) ((mPatternHeight - PatternConst.PATTERN_THUMB_HEIGHT) / 2);

			invalidate();
		}
	}

	public float getPatternWidth() {
		return mPatternWidth;
	}

	public float getPatternHeight() {
		return mPatternHeight;
	}

	public void captureCurrent(Canvas canvas) {
		int c_w = canvas.getWidth();
		int c_h= canvas.getHeight();
		
		int o_w = PatternConst.PATTERN_THUMB_WIDTH;
		int o_h = PatternConst.PATTERN_THUMB_HEIGHT;
		// The center tile's origin is the unscaled thumb centered in the canvas, moved back by mDX
		// and mDY. With a 300-pixel canvas and the example above, m_c_x is 100 - 25 = 75, so the
		// 150-pixel tile spans 75 to 225 around the center.
		int margin_x = c_w/2-o_w/2;
		int margin_y = c_h/2-o_h/2;
	
		
		//left,top,right,bottom order
		
		m_c_x = margin_x - mDX;
		m_c_y = margin_y - mDY;
		canvas.save();
		
		// Each translate is undone right after its draw, so every tile is placed relative to the
		// center tile's origin, and the nine draws add one tile in every direction.
		if(mPatternDrawable!=null){
			canvas.translate(m_c_x-mPatternWidth, m_c_y-mPatternHeight) ;//left, top
			mPatternDrawable.draw(canvas);
			canvas.translate(-(m_c_x-mPatternWidth), -(m_c_y-mPatternHeight)) ; 
			
			canvas.translate(m_c_x, m_c_y-mPatternHeight) ;//center, top
			mPatternDrawable.draw(canvas);
			canvas.translate(-m_c_x, -(m_c_y-mPatternHeight)) ; 
			
			canvas.translate(m_c_x+mPatternWidth, m_c_y-mPatternHeight) ;//right, top
			mPatternDrawable.draw(canvas);
			canvas.translate(-(m_c_x+mPatternWidth), -(m_c_y-mPatternHeight)) ; 
			
			canvas.translate(m_c_x-mPatternWidth, m_c_y) ;//left, center
			mPatternDrawable.draw(canvas);
			canvas.translate(-(m_c_x-mPatternWidth), -m_c_y) ; 
			
			canvas.translate(m_c_x, m_c_y) ;//center, center
			mPatternDrawable.draw(canvas);
			canvas.translate(-m_c_x, -m_c_y) ; 
			
			canvas.translate(m_c_x+mPatternWidth, m_c_y) ;//right, center
			mPatternDrawable.draw(canvas);
			canvas.translate(-(m_c_x+mPatternWidth), -m_c_y) ; 
			
			canvas.translate(m_c_x-mPatternWidth, m_c_y+mPatternHeight) ;//left, bottom
			mPatternDrawable.draw(canvas);
			canvas.translate(-(m_c_x-mPatternWidth), -(m_c_y+mPatternHeight)) ; 
			
			canvas.translate(m_c_x, m_c_y+mPatternHeight) ;//center, bottom
			mPatternDrawable.draw(canvas);
			canvas.translate(-m_c_x, -(m_c_y+mPatternHeight)) ; 
			
			canvas.translate(m_c_x+mPatternWidth, m_c_y+mPatternHeight) ;//right, bottom
			mPatternDrawable.draw(canvas);
			canvas.translate(-(m_c_x+mPatternWidth), -(m_c_y+mPatternHeight)) ; 
			
		}
		canvas.restore();

	}
	
	private void drawPreview(Canvas canvas) {
		if (mPatternDrawable != null) {
			
			int unit_w = (int) (mPatternWidth);
			int unit_h = (int) (mPatternHeight);

			// one more column/row when the view size is not a multiple of the pattern size
			float ratio = (float) mCurViewWidth / unit_w;
			// This rounds up by adding 1 when there is a remainder. For a 1000-pixel width and
			// 300-pixel tiles, the ratio of 3.33 plus 1 truncates to 4 columns.
			int h_col = (int) ((((float) mCurViewWidth % unit_w) > 0 ? 1 : 0) + ratio);

			ratio = (float) mCurViewHeight / unit_h;
			int h_row = (int) ((((float) mCurViewHeight % unit_h) > 0 ? 1 : 0) + ratio);

			int cells = h_col * h_row;

			// This places the middle column's tile centered in the view: with 4 columns, 500 - 150
			// - 2 * 300 = -250.
			int c_x = (mCurViewWidth / 2) - (unit_w / 2) - ((h_col / 2) * unit_w);
			int c_y = (mCurViewHeight / 2) - (unit_h / 2) - ((h_row / 2) * unit_h);

			// +1 unit drawing (for border issue)
			if (h_col % 2 == 0) {
				h_col = h_col + 1;
			}
			
			if (h_row % 2 == 0) {
				h_row = h_row + 1;
			}

			int count = h_col * h_row;

			for (int ii = 0; ii < count; ii++) {
				int move_X = c_x + ((ii % h_col) * unit_w);
				int move_Y = c_y + ((ii / h_col) * unit_h);
				canvas.translate(move_X, move_Y);
				mPatternDrawable.draw(canvas);
				canvas.translate(-move_X, -move_Y);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawPreview(canvas);
	}

}
