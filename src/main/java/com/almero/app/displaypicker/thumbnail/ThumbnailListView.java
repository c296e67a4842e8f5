/*
 * Configures a GridView of thumbnail cells and passes its scroll and click events on to the
 * adapter. Construction records the Resources and the screen size. Init then loads the selector
 * drawable and registers this view as its own scroll and item-click listener. setViewInfo applies
 * padding, spacing and column width whenever the view type, title mode or orientation changes, but
 * only for the thumbnail list type. Scroll callbacks forward the visible range to the adapter
 * installed through setAdapter. A delayed handler message redraws all children once scrolling has
 * stayed idle for 200 ms.
 */
package com.almero.app.displaypicker.thumbnail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.almero.app.displaypicker.R;

public class ThumbnailListView extends GridView
						implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
	private static final boolean SHOW_LOG =	false;
	private static final String	LOG_TAG	=	"SkyThumbnailListView";
	
	public static final int	THEME_BLACK			= 	0xff000000;
	public static final int	THEME_WHITE			=	0xffffffff;
	
	public static final int	VIEW_TYPE_THUMBNAIL_LIST	=	1;
	public static final int	VIEW_TYPE_FOLDER_LIST		=	2;
	
	private static final boolean LCD_HVGA = false;
    private static final boolean LCD_WVGA = false;
    private static final boolean LCD_XVGA = true;
    
    private static final int	MSG_FORCE_UPDATE_FINISH	= 0;
    private static final int	MSG_DESTROY_SCROLLBAR	= 1;
    
    /**
     * Static, so every instance shares the Resources of whichever instance was constructed last.
     * The constructors must set it before Init runs, because createResImage and setViewInfo both
     * read it.
     */
    private static Resources	mResource = null;
    
    private static final int VALUE_THUMBNAIL_LIST_STRETCH_MODE				= GridView.NO_STRETCH;
    private static final int VALUE_THUMBNAIL_LIST_COLUMN_NUM	= GridView.AUTO_FIT;
    
    private static final int VALUE_FOLDER_LIST_STRETCH_MODE					= GridView.NO_STRETCH;
    private static final int VALUE_FOLDER_LIST_COLUMN_NUM		= GridView.AUTO_FIT;
    
    private static final int VALUE_PORTRAIT_FOLDER_LIST_SIDE_PADDING		= 0;
    private static final int VALUE_PORTRAIT_FOLDER_LIST_TOP_PADDING		= 0;    
    private static final int VALUE_PORTRAIT_FOLDER_LIST_HORIZONTAL_SPACING	= 0;
    private static final int VALUE_PORTRAIT_FOLDER_LIST_VERTICAL_SPACING	= 0;
    private static final int VALUE_PORTRAIT_FOLDER_LIST_COLUMN_WIDTH	= 153;
    
    private static final int VALUE_LANDSCAPE_FOLDER_LIST_SIDE_PADDING		= 20;
    private static final int VALUE_LANDSCAPE_FOLDER_LIST_TOP_PADDING		= 0;    
    private static final int VALUE_LANDSCAPE_FOLDER_LIST_HORIZONTAL_SPACING	= 0;
    private static final int VALUE_LANDSCAPE_FOLDER_LIST_VERTICAL_SPACING	= 0;
    private static final int VALUE_LANDSCAPE_FOLDER_LIST_COLUMN_WIDTH		= 153;
    
    private int	mTheme	=	THEME_WHITE;
    
    private Context 		mContext  		  = null;
    private AttributeSet 	mAttributeSet    = null;
    private Drawable		mSelector		=	null;
	/**
	 * Only the no-argument getColumnCount reads this. The layout itself uses AUTO_FIT columns, and
	 * getColumnCount(boolean) returns fixed counts instead.
	 */
	private int 			miPortraitColumnCount = 3;		
    protected ListViewAdapterListener	mAdapter = null;
    protected Parcelable	mListState = null;
    protected int			miViewType = 0;
    protected boolean		mbLandscaped = false;
    protected int			miScrollState = SCROLL_STATE_IDLE;
    
    protected boolean		mbSetViewTitleMode = false;
    protected int			miFirstVisibleItem = 0;
    protected int			miVisibleItemCount = 0;
    protected int			miTotalItemCount = 0;
    
    /**
     * Set when scrolling becomes idle and cleared by any later onScroll. The delayed redraw in
     * AsyncHandler therefore runs only if no scroll callback arrived during the 200 ms wait.
     */
    private boolean	mbForceUpdateFinish = false;
    
    private int	miLCDWidth = 0;
    private int	miLCDHeight = 0;
    
    
    /**
     * Created as a field, so it is bound to the thread that constructs the view. Only
     * MSG_FORCE_UPDATE_FINISH is handled here.
     */
    protected Handler AsyncHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case (MSG_FORCE_UPDATE_FINISH) :
				{
					if (mbForceUpdateFinish)
					{
						invalidateViews();
						mbForceUpdateFinish = false;
					}
					break;
				}
			}
		}
    };
    
    
	public ThumbnailListView(Context context)
	{
		super(context);
		
		mContext = context;
		mResource = context.getResources();
		
		setLCDSize();
		
		// Init depends on mResource, assigned above, to load the selector drawable.
		Init();
	}

	public ThumbnailListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mContext = context;
		mAttributeSet = attrs;
		mResource = context.getResources();
		
		setLCDSize();
		
		Init();
	}

	private void Init()
	{
		createResImage();
		
		setGravity(Gravity.CENTER);
		setFocusable(true);		
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Registering itself means that a later outside call to setOnScrollListener or
		// setOnItemClickListener would replace these handlers and stop the adapter callbacks.
		setOnScrollListener(this);
		setOnItemClickListener(this);
		
		// mTheme still holds its THEME_WHITE default during construction, so the background starts
		// white until setTheme replaces it.
		if(mTheme == THEME_BLACK)
			setBackgroundColor(THEME_BLACK);
		else
			setBackgroundColor(THEME_WHITE);
	}
	
	/**
	 * Reads padding, spacing and column width from dimension resources, choosing them by
	 * mbLandscaped. Any view type other than VIEW_TYPE_THUMBNAIL_LIST changes nothing, so folder
	 * lists keep whatever layout they already have. Callers must set miViewType and mbLandscaped
	 * before calling.
	 */
	private void setViewInfo()
	{
		Context nowContext = null;
		
		if(mContext == null)
			nowContext = getContext();
		else
			nowContext = mContext;
			
		if(miViewType == VIEW_TYPE_THUMBNAIL_LIST)	
		{
			// The selector is null after clearAll; in that case the GridView keeps its current
			// selector.
			if(mSelector != null)
				setSelector(mSelector);
			setDrawSelectorOnTop(true);
	
			int iTopPaddingValue		= 0;
			int iHorizontalSpacingValue	= 0;
			int iVerticalSpacingValue	= 0;
			int iColumnwidthValue		= 0;
			
			if(mbLandscaped == false) // portrait mode
			{
				iTopPaddingValue		= (int)mResource.getDimension(R.dimen.value_portrait_thumbnail_list_top_padding);
				iHorizontalSpacingValue	= (int)mResource.getDimension(R.dimen.value_portrait_thumbnail_list_horizontal_spacing);
				iVerticalSpacingValue	= (int)mResource.getDimension(R.dimen.value_portrait_thumbnail_list_vertical_spacing);
				iColumnwidthValue		= (int)mResource.getDimension(R.dimen.value_portrait_thumbnail_list_column_width);
				
				// Bottom padding is always 0, and both sides use the same side-padding dimension.
				setPadding((int)mResource.getDimension(R.dimen.value_portrait_thumbnail_list_side_padding),
						(int)mResource.getDimension(R.dimen.value_portrait_thumbnail_list_top_padding),
						(int)mResource.getDimension(R.dimen.value_portrait_thumbnail_list_side_padding),
						0);
			}
			else // landscape mode
			{
				iTopPaddingValue		= (int)mResource.getDimension(R.dimen.value_landscape_thumbnail_list_top_padding);
				iHorizontalSpacingValue	= (int)mResource.getDimension(R.dimen.value_landscape_thumbnail_list_horizontal_spacing);
				iVerticalSpacingValue	= (int)mResource.getDimension(R.dimen.value_landscape_thumbnail_list_vertical_spacing);
				iColumnwidthValue		= (int)mResource.getDimension(R.dimen.value_landscape_thumbnail_list_column_width);
				
				setPadding((int)mResource.getDimension(R.dimen.value_landscape_thumbnail_list_side_padding),
						(int)mResource.getDimension(R.dimen.value_landscape_thumbnail_list_top_padding),
						(int)mResource.getDimension(R.dimen.value_landscape_thumbnail_list_side_padding),
						0);
			}
			
			setHorizontalSpacing(iHorizontalSpacingValue);
			setVerticalSpacing(iVerticalSpacingValue);
			setColumnWidth(iColumnwidthValue);
			// AUTO_FIT with NO_STRETCH fits as many fixed-width columns as the width allows and
			// does not widen them into the space left over.
			setNumColumns(VALUE_THUMBNAIL_LIST_COLUMN_NUM);
			setStretchMode(VALUE_THUMBNAIL_LIST_STRETCH_MODE);
		}		
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}
	
	 public void clearAll()
	 {
		 mSelector = null;
	 }
	 
	private void createResImage() 
	{
		if(mSelector == null)
			mSelector = mResource.getDrawable(R.drawable.transparency_selector);
	}
	
	/**
	 * Reads the default display size in pixels into miLCDWidth and miLCDHeight, falling back to
	 * 800 by 1280 when no WindowManager is available. Both constructors assign mContext first, so
	 * the getContext() branch applies only when mContext is null.
	 */
	private void setLCDSize()
	{
		WindowManager windowManager = null;
		Display display = null;
	
		if(mContext == null)
		{
			Context nowContext = getContext();
			if(nowContext != null)
				windowManager = (WindowManager)nowContext.getSystemService(Context.WINDOW_SERVICE);	
		
			if(windowManager != null)
			{
				display = windowManager.getDefaultDisplay();
				miLCDWidth = display.getWidth();			
				miLCDHeight = display.getHeight();
			}
			else
			{
				miLCDWidth = 800;
				miLCDHeight = 1280;
			}
		}
		else
		{
			windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
			if(windowManager == null)
			{
				miLCDWidth = 800;
				miLCDHeight = 1280;
			}
			else
			{
				display = windowManager.getDefaultDisplay();
				miLCDWidth = display.getWidth();			
				miLCDHeight = display.getHeight();
			}
		}
	}
	
	/**
	 * Centres the grid by halving the width left over after fitting whole columns, with inputs
	 * given in 160-dpi units and scaled by ConvertPixel160. Example at density 1.0, width 800,
	 * column 153, spacing 0: 800 % 153 = 35, so the padding is 17. When nothing is left over in
	 * the thumbnail list, the padding becomes half the spacing minus 5 scaled units, which is
	 * negative for spacing below 10. Other view types subtract 10 from the width first.
	 */
	private int getCalculateSidePaddingValue(int ColumnWidth, int HorizontalSpaceValue)
	{
		Context nowContext = null;
		int iPaddingValue = 0;

		if(mContext == null)
			nowContext = getContext();
		else
			nowContext = mContext;
		
		int iColumnWidth		=	ThumbnailListViewUtil.ConvertPixel160(nowContext, ColumnWidth);
		int iHorizontalSpaceValue	=	ThumbnailListViewUtil.ConvertPixel160(nowContext, HorizontalSpaceValue);
		int iTemp				=	ThumbnailListViewUtil.ConvertPixel160(nowContext, 5);
		
		if(miViewType == VIEW_TYPE_THUMBNAIL_LIST)		
		{
			iPaddingValue =	(miLCDWidth % (iColumnWidth + iHorizontalSpaceValue)) /2;
			if(iPaddingValue == 0)
				iPaddingValue =	(iHorizontalSpaceValue/2) - iTemp;
		}
		else
			iPaddingValue = ((miLCDWidth - 10) % (iColumnWidth + iHorizontalSpaceValue)) / 2;
		
		return iPaddingValue;
	}
	
	/**
	 * Only adapters passed through this overload are stored in mAdapter and receive updateFinish
	 * and groupClicked. The assignment compiles because ThumbnailListViewAdapter implements
	 * ListViewAdapterListener.
	 */
	public void setAdapter(ThumbnailListViewAdapter adapter)
	{
		super.setAdapter(adapter);
		mAdapter = adapter;
	}

	/**
	 * Layout is re-applied at once. Switching from the thumbnail type to another type leaves the
	 * earlier thumbnail layout in place.
	 */
	public void setViewType(int iViewType)
	{
		miViewType	= iViewType;
		setViewInfo();
	}

	public int getViewType()
	{
		return miViewType;
	}
	
	public void setViewTitleMode(boolean bSetViewTitle)
	{
		mbSetViewTitleMode	= bSetViewTitle;
		setViewInfo();
	}
	
	public boolean getViewTitleMode()
	{
		return mbSetViewTitleMode;
	}

	public void setColumnCount(int iCount) 
	{
		miPortraitColumnCount = iCount;
	}
	
	public int getColumnCount() 
	{
		return miPortraitColumnCount;
	}

	/**
	 * Returns fixed counts that ignore miPortraitColumnCount. Folder lists get 3 in landscape and
	 * 2 in portrait; every other type gets 4 and 3.
	 */
	public int getColumnCount(boolean bLandscape)
	{
		if(bLandscape)
		{
			if(miViewType == VIEW_TYPE_FOLDER_LIST)
				return 3;
			else
				return 4;
		}
		else
		{
			if(miViewType == VIEW_TYPE_FOLDER_LIST)
				return 2;
			else
				return 3;
		}
	}
	
	/**
	 * Holds a single snapshot; a second call replaces it.
	 */
	public void saveState()
	{
		mListState = onSaveInstanceState();
	}


	/**
	 * Restores at most once per save, because the snapshot is cleared after use. With no snapshot
	 * it does nothing.
	 */
	public void loadState()
	{
		if(mListState != null)
		{
			onRestoreInstanceState(mListState);
		
			mListState = null;
		}
	}
	
	public void clearSaveState()
	{
		mListState = null;
	}
	

	/**
	 * Only a real change re-reads the display size and re-applies the layout, so repeated calls
	 * with the same value do nothing.
	 */
	public void setLandscapeMode(boolean bLandscaped)
	{
		if(mbLandscaped != bLandscaped)
		{
			mbLandscaped = bLandscaped;
			
			setLCDSize();
			setViewInfo();
		}		
	}
	public boolean isLandscaped()
	{
		return mbLandscaped;
	}
	
	/**
	 * The adapter receives the visible range first, then the cached copy is updated. Clearing
	 * mbForceUpdateFinish stops any pending idle redraw from taking effect.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) 
	{		
		if(mAdapter != null)
			mAdapter.updateFinish(firstVisibleItem, visibleItemCount, totalItemCount);
			
		miFirstVisibleItem = firstVisibleItem;
		miVisibleItemCount = visibleItemCount;
		miTotalItemCount = totalItemCount;

		mbForceUpdateFinish = false;
	}
	
	/**
	 * Records the latest state in miScrollState. Leaving a fling, either to idle or to a new touch
	 * drag, redraws all children immediately. Entering idle also schedules one redraw 200 ms
	 * later. Any pending message is removed first, so rapid idle transitions collapse into a
	 * single delayed redraw. Unknown states are recorded as idle without scheduling anything.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE)
		{
			if(miScrollState == OnScrollListener.SCROLL_STATE_FLING)
			{
				invalidateViews();
			}
			
			miScrollState = OnScrollListener.SCROLL_STATE_IDLE;
			mbForceUpdateFinish = true;
			if(AsyncHandler != null)
			{
				if(AsyncHandler.hasMessages(MSG_FORCE_UPDATE_FINISH))
					AsyncHandler.removeMessages(MSG_FORCE_UPDATE_FINISH);
				
				AsyncHandler.sendEmptyMessageDelayed(MSG_FORCE_UPDATE_FINISH, 200);
			}
		}
		else if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
		{
			if(miScrollState == OnScrollListener.SCROLL_STATE_FLING)
			{
				invalidateViews();
			}

			miScrollState = OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
		}
		else if(scrollState == OnScrollListener.SCROLL_STATE_FLING)
		{
			miScrollState = OnScrollListener.SCROLL_STATE_FLING;
		}
		else
		{
			miScrollState = OnScrollListener.SCROLL_STATE_IDLE;
		}
	}
	
	public int getScrollState()
	{
		return miScrollState;
	}
	
	/**
	 * The adapter must supply ThumbnailListViewGroup item views, because the clicked view is cast
	 * to that type before it is passed to groupClicked.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int iPosition, long ID) 
	{
		if(mAdapter != null)
			mAdapter.groupClicked((ThumbnailListViewGroup)view, iPosition);
	}

	/**
	 * A non-null previous rectangle means focus arrived by directional navigation, and selection
	 * then jumps to the first item. Losing focus redraws all children.
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) 
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		if (gainFocus && previouslyFocusedRect != null ) 
		{
			 setSelection(0);
			 invalidate();
		}
		
		if(gainFocus == false)
			invalidateViews();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	
	

	/**
	 * Any ARGB colour is accepted and used directly as the background, not only the two THEME_
	 * constants.
	 */
	public void setTheme(int theme)
	{
		mTheme =	theme;
			
		setBackgroundColor(mTheme);
	}
	
	public int getTheme()
	{
		return mTheme;
	}

	/**
	 * Callback contract between this view and its adapter: groupClicked fires on item taps, and
	 * updateFinish receives the visible range on each scroll callback.
	 */
	interface ListViewAdapterListener
	{
		void groupClicked(ThumbnailListViewGroup  view, int position);
		void updateFinish(int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
}
