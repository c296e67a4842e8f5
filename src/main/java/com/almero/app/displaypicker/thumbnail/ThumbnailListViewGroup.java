/*
 * Implements a grid cell that reports its pressed and selected state to a ListViewGroupListener,
 * which draws a frame around it. miListViewType decides whether the folder or the thumbnail
 * callback is used. mbTouchEvent tracks a touch from down until up or cancel, and press changes
 * are reported only while it is set. Selection changes and the centre key are reported regardless
 * of touch. setListener must be called before the cell receives selection, press or key events,
 * because those paths call the listener without checking it.
 */
package com.almero.app.displaypicker.thumbnail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.almero.app.displaypicker.R;

public class ThumbnailListViewGroup extends RelativeLayout 
{
	private static final boolean SHOW_LOG = false;
	private static final String LOG_TAG    ="SkyThumbnailListViewGroup";
	
	public static final int FOLDER_VIEW_WIDTH  = 153;
	public static final int FOLDER_VIEW_HEIGHT = 123;
	
	public static final int VIEW_MODE_NON_CHECK = 17;
	public static final int VIEW_MODE_CHECK     = 18;
	public static final int VIEW_MODE_DELETE 	= 19;

	protected Context mContext = null;
	protected AttributeSet mAttributeSet = null;
	
	protected int miViewMode = VIEW_MODE_NON_CHECK;
	protected ListViewGroupListener mListener = null;	

	public ImageView mCheckBoxView = null;
	
	private int miListViewType = 0;
	/**
	 * True from ACTION_DOWN until ACTION_UP, ACTION_CANCEL or the first unpressed state, which
	 * limits press callbacks to touch gestures.
	 */
	private boolean	mbTouchEvent = false;
	private boolean	mbDimmed = false;
	
	public ThumbnailListViewGroup(Context context) 
	{
		super(context);
		mContext = context;
	}

	public ThumbnailListViewGroup(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;
		mAttributeSet = attrs;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
	}
	
	 /**
	  * Drops the context, listener and check box references; setViewRect then falls back to
	  * getContext().
	  */
	 public void clearAll() 
	 {
		 mContext = null;
		 mListener = null;
		 mCheckBoxView = null;
	 }  
	
	 /**
	  * Sets only minimum sizes, so the parent may still make the cell larger. Folder cells use 153
	  * by 123 scaled by ConvertPixel160, for example 306 by 246 at density 2.0. Thumbnail cells
	  * read pixel offsets from orientation-specific dimension resources.
	  */
	 protected void setViewRect(boolean bLandscaped)
	 {
		 Context nowContext = null;
			
			if(mContext == null)
				nowContext = getContext();
			else
				nowContext = mContext;
			
			int iWidth = 0;
			int iHeight = 0;
			
			if(miListViewType == ThumbnailListView.VIEW_TYPE_FOLDER_LIST)
			{
				iWidth = ThumbnailListViewUtil.ConvertPixel160(nowContext, FOLDER_VIEW_WIDTH);
				iHeight = ThumbnailListViewUtil.ConvertPixel160(nowContext, FOLDER_VIEW_HEIGHT);
				
				setMinimumHeight(iHeight);
				setMinimumWidth(iWidth);
			}
			else
			{
				if(bLandscaped == false)
				{
					iWidth = ThumbnailListViewUtil.getDimention(nowContext, R.dimen.value_portrait_thumbnail_view_width);
					iHeight = ThumbnailListViewUtil.getDimention(nowContext, R.dimen.value_portrait_thumbnail_view_height);
				}
				else
				{			
					iWidth = ThumbnailListViewUtil.getDimention(nowContext, R.dimen.value_landscape_thumbnail_view_width);
					iHeight = ThumbnailListViewUtil.getDimention(nowContext, R.dimen.value_landscape_thumbnail_view_height);
				}
				
				setMinimumHeight(iHeight);
				setMinimumWidth(iWidth);
			}
		 
	 }

	 public void setListener(ListViewGroupListener listener)
	 {
		 mListener = listener;
	 }
	 
	 public void setViewMode(int iViewMode)
	 {
		 miViewMode = iViewMode;
	 }
	 
	 public int getViewMode()
	 {
		 return miViewMode;
	 }
	 
	 public void setListViewType(int iType)
	 {
		 miListViewType = iType;
	 }

	 public void setDimmed(boolean dimmed)
	 {
		mbDimmed = dimmed;
	 }

	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event)
	 {
	    	// In a folder list, the centre key reports a selected frame before normal dispatch.
	    	// Thumbnail lists get no callback here.
	    	if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
	    	{
	    		if(miListViewType == ThumbnailListView.VIEW_TYPE_FOLDER_LIST)
	    		{
	    			mListener.setFolderListFrame(this, true);
	    		}
	    	}
	    	
	       return super.dispatchKeyEvent(event);
	 } 

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) 
		{
			int iActionValue = ev.getAction();
			
			if(iActionValue == MotionEvent.ACTION_DOWN)
			{
				mbTouchEvent = true;
			}
			else if(iActionValue == MotionEvent.ACTION_UP ||iActionValue == MotionEvent.ACTION_CANCEL )
			{
				mbTouchEvent = false;
			}
			
			return super.dispatchTouchEvent(ev);
		} 
	 
	 @Override
	 protected void dispatchSetPressed(boolean pressed)
	 {
		 if(miListViewType == ThumbnailListView.VIEW_TYPE_FOLDER_LIST)
		 {
			 if(mbTouchEvent)
				 mListener.setFolderListFrame(this, pressed);
			
			 // Releasing ends the tracked gesture, so a later non-touch press is not reported.
			 if(pressed == false)
				 mbTouchEvent = false;
		 }
		 else
		 {
			 if(mbTouchEvent)
	 			mListener.setThumbnailListFrame(this, pressed, mbDimmed);
			 
			 if(pressed == false)
				 mbTouchEvent = false;
		 }

		 super.dispatchSetPressed(pressed);
	 }	  

		/**
		 * Unlike presses, selection is reported whether or not a touch is in progress.
		 */
		@Override
		public void dispatchSetSelected(boolean selected) 
		{
			 if(miListViewType == ThumbnailListView.VIEW_TYPE_FOLDER_LIST)
			 {
				 mListener.setFolderListFrame(this, selected);
			 }
			 else
			 {
				 mListener.setThumbnailListFrame(this, selected, mbDimmed);
			 }
			 
			super.dispatchSetSelected(selected);
		}

	 
    /**
     * Frame callbacks receive the cell itself, so one listener can serve every cell in the grid.
     */
    public interface ListViewGroupListener 
    {    	
    	int getListViewType();
    	int getListColumnCount();
    	void setFolderListFrame(ThumbnailListViewGroup	view, boolean selected);
    	void setThumbnailListFrame(ThumbnailListViewGroup	view, boolean selected, boolean bDimmed);
    }	
}
