/*
 * A horizontal strip of clickable items that keeps one item selected, scrolls so that item's base
 * view sits near the middle, and overlays edge arrows when more content lies off-screen.
 * setItemIds must run first: it binds the item and base views, and each click reports its index to
 * the Callback and then reselects that item on a later frame. onMeasure narrows the centering
 * range using the first item's width, setItemIndex uses that range, and dispatchDraw paints the
 * arrows over the children.
 */
package com.almero.app.displaypicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;

public class PatternScroll extends HorizontalScrollView {	
	private View mItemView;
	private View[] mItemViews;
	private View[] mBaseViews;
	private int mItemIndex;
	private int mRangeWidth;
	private int mDisplayWidth;
	private Callback mCallback;
	
	private static final int ARROW_DRAW_OFFSET = 50;
		
	/**
	 * Callback for scroll item clicks
	 */
	public interface Callback{
		
		/**
		 * Scroll item click
		 * @param index selected index 
		 */
		public void onScrollItemClick(int index);
	}
	
	public PatternScroll(Context context) {
		super(context);
		init(context);
	}
	
	public PatternScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PatternScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		init(context);
	}
	
	private Drawable mArrowLeft; 
	private Drawable mArrowRight;
	private void init(Context context){
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		// The context must be an Activity, or this cast throws ClassCastException.
		Activity act = (Activity)context;
		act.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
		mDisplayWidth = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
		mDisplayWidth = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
		// This holds the full display width until onMeasure subtracts the item-width offset.
		mRangeWidth = mDisplayWidth;
		
		mArrowLeft = getResources().getDrawable(R.drawable.laucher_flick_q_left);
		mArrowRight = getResources().getDrawable(R.drawable.laucher_flick_q_right);
		
		if (mArrowLeft != null) {
			// The bounds start at the origin, so dispatchDraw places the arrows by translating the
			// canvas.
			mArrowLeft.setBounds(0, 0, 
					mArrowLeft.getIntrinsicWidth(), 
					mArrowLeft.getIntrinsicHeight());
			
			mArrowRight.setBounds(0, 0, 
					mArrowRight.getIntrinsicWidth(), 
					mArrowRight.getIntrinsicHeight());
		}
	}
	
	public void setItemIds(Callback callback, int[] itemIds, int[] itemBase){
		
		mCallback = callback;
		int length = itemIds.length;
		
		mItemViews = new View[length];
		mBaseViews = new View[length];

		for (int i=0; i<length; i++) {
			mItemViews[i] = findViewById(itemIds[i]);
			// Each view's id is replaced by its array index so the click handler can read the
			// index back with getId.
			mItemViews[i].setId(i);
			mItemViews[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mItemIndex = v.getId();					
					mCallback.onScrollItemClick(mItemIndex);
					// Posting delays the reselect and scroll until after the callback and the
					// current event have finished.
					post(new Runnable(){
						public void run(){
							setItemIndex(mItemIndex, true);
						}
					});					
				}
			});
			mBaseViews[i] = findViewById(itemBase[i]);			
		}
		
		// itemIds must be non-empty, because index 0 is read here.
		mItemView = mItemViews[0];
	}
	
	public void setItemIndex(int index, boolean smoothScroll){
		if (mItemViews == null)
			return;
		
		for (int i=0; i<mItemViews.length; i++) {
			mItemViews[i].setSelected(false);
		}
		
		if (PatternUtil.isValidIndex(index, mItemViews) && PatternUtil.isValidIndex(index, mBaseViews)) {
			
			mItemViews[index].setSelected(true);
			// scroll so the item's base view sits around the middle of the visible range
			int x0 = -15;
			int x = (int)mBaseViews[index].getX();			
			int mod = x % mRangeWidth;
			int rem = mRangeWidth/2 - mod;
			// The mod terms cancel, so x becomes baseX - range/2 - 15; for example, baseX 1000
			// with range 600 gives 685.
			x = x - mod - rem + x0;
			if (smoothScroll)
				smoothScrollTo(x, (int)mItemViews[index].getY());
			else
				scrollTo(x, (int)mItemViews[index].getY());
			mItemIndex = index;
		}
	}
	
	public int getItemIndex(){
		return mItemIndex;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mItemView != null) {
			// This offset is one and a half item widths; for example, display 1080 with item 120
			// leaves a range of 900.
			int offset = mItemView.getMeasuredWidth() + (mItemView.getMeasuredWidth()/2);
			mRangeWidth = mDisplayWidth - offset; 
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mArrowLeft != null) {
			canvas.save();
			float dx = getScrollX();
			float dy = (getHeight() - mArrowLeft.getIntrinsicHeight()) / 2;
			// Shifting by scrollX keeps the arrows fixed on the visible area while the content
			// scrolls.
			canvas.translate(dx, dy);
			if (getScrollX() > ARROW_DRAW_OFFSET)
				mArrowLeft.draw(canvas);
			
			// With a range of 2000 and a width of 1080, the right arrow shows while scrollX is
			// below 870.
			if (getScrollX() < computeHorizontalScrollRange() - getWidth() - ARROW_DRAW_OFFSET) {
				dx = getWidth() - mArrowRight.getIntrinsicWidth();
				dy = 0;
				// This translate adds to the earlier one, so dy 0 keeps the arrow vertically
				// centred.
				canvas.translate(dx, dy);
				mArrowRight.draw(canvas);
			}
			canvas.restore();
		}
	}
}
