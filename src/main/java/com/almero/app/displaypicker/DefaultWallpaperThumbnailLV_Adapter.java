/*
 * Shows a grid of wallpaper thumbnails whose images live in another installed package, and loads
 * them in the background. The constructor opens that package's resources and fills mThumbIds with
 * the ids of thumbnail drawables that exist. A worker thread runs saveResizeData, which decodes
 * and scales thumbnails into the position-keyed mResizeData cache around the first visible item
 * and evicts the ones outside that window. BindData and loadingImageData run on the UI thread:
 * they show cached bitmaps, or a placeholder and a dummy mark until the worker catches up.
 * Stopping a worker only clears mbRunThread and drops its reference, and saveResizeData checks
 * that flag between steps.
 */
package com.almero.app.displaypicker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.displaypicker.thumbnail.ThumbnailListViewAdapter;
import com.almero.app.displaypicker.thumbnail.ThumbnailListViewGroup;

import java.util.Hashtable;

public class DefaultWallpaperThumbnailLV_Adapter extends ThumbnailListViewAdapter {
	
	/**
	 * Context of the wallpaper package, used for every resource lookup and decode; it stays null
	 * when that package can't be opened.
	 */
	Context wallpaperChooserContext;

	private static final String LOG_TAG = "DefaultWallpaperThumbnailLV_Adapter";
	private static final boolean SHOW_LOG = false;
	/**
	 * Pixel count that sets the thresholds for choosing a decode sample size in resizeImageData.
	 */
	private static final int BASIC_BITMAP_SIZE = 800*480;
	
	private static final int COUNT_PER_PAGE_2 = 6;
	private static final int COUNT_PER_PAGE_3 = 12;
	private static final int COUNT_PER_PAGE_4 = 25;
	private static final int COUNT_PER_PAGE_5 = 30;

	/**
	 * When there are at most this many thumbnails (90 with five columns), saveResizeData caches
	 * all of them and never evicts.
	 */
	private static final int MAX_SAVE_DATA_COUNT = 60;
	/**
	 * Position-indexed thumbnail resource ids in the wallpaper package; slots past id_counts hold
	 * 0.
	 */
	private Integer[] mThumbIds = new Integer[COUNT_PER_PAGE_5];
	protected int miListViewMode = ThumbnailListViewGroup.VIEW_MODE_NON_CHECK;
	public boolean mbDimmed = false;
	
	private Context mContext = null;
	/**
	 * Position to scaled bitmap cache, written by the worker and read on the UI thread; clearAll
	 * sets it to null for good.
	 */
	private Hashtable<Integer, Bitmap> mResizeData = new Hashtable<Integer, Bitmap>();
	private Thread mImageProcessingThread = null;
	private boolean mbRunThread = false;
	/**
	 * True while eviction recycles entries, so the UI-thread readers skip the cache rather than
	 * show a recycled bitmap.
	 */
	private boolean mbRunDeleteResizeData = false;
	/**
	 * Inclusive bounds of the cached window, kept between saveResizeData runs so each run can
	 * evict what fell out of range.
	 */
	private int miSaveDataStartIndex = 0;
	private int miSaveDataLastIndex = 0;
	private int miFirstIndex = 0;
	/**
	 * Target thumbnail size; until getThumbnailImageSize supplies positive values, resizeImageData
	 * returns null and nothing is cached.
	 */
	private int iThumbnailWidth = 0;
	private int iThumbnailHeight = 0;
	private boolean bSetThumbnailSize = false;
	private Drawable mLoadingLongSize = null;
	/**
	 * Number of wallpapers that have both a full and a thumbnail drawable; it is the adapter's
	 * item count.
	 */
	int id_counts = 0;
	
	@Override
	protected void finalize() {
	}
	
	@Override
	public void clearAll()
	{
		// Counted before super.clearAll and before the cache is emptied.
		int iTotalCount = mResizeData.size();
		int iCount = 0;
		
		super.clearAll();
		
		// Clearing the run flag first makes a running worker leave saveResizeData, which frees the
		// monitor for the block below.
		stopImageLoadingProcessing();
		
		// Waits for a worker inside saveResizeData, which returns at its next check.
		synchronized (this)
		{
			for(iCount = 0; iCount < iTotalCount; iCount++)
			{
				Bitmap bitmapData = mResizeData.get(miSaveDataStartIndex+iCount);
				if(bitmapData != null)
				{
					bitmapData.recycle();
				}
			}
			
			mResizeData.clear();
			// A null cache makes a later worker's checks return at once.
			mResizeData = null;
		}
		
		if (mLoadingLongSize != null) {
			mLoadingLongSize = null;
		}
	}
	
	private Runnable doThreadProcessing = new Runnable()
    {
        @Override
        public void run()
        {
            try{
                // Short pause before the worker starts decoding.
                Thread.sleep(10);
            }catch (InterruptedException e){
            	
            }
            
            // The worker clears its own flags and reference when done, so loadingImageData can
            // start a new one, unless a newer worker has replaced this one.
            saveResizeData();
            resetDummyItem();
            if (mImageProcessingThread == Thread.currentThread()) {
                mbRunThread = false;
                mImageProcessingThread = null;
            }
            // Cleared even when saveResizeData returned in the middle of an eviction, so cache
            // reads can resume.
            mbRunDeleteResizeData = false;
        }
    };
	
	public DefaultWallpaperThumbnailLV_Adapter(Context context) {
		super(context);
		setGroupResourceInfo(context, R.layout.thumbnaillist_group);
		mContext = context;
		// Placeholder used in long thumbnail mode; other modes use the base class's mLoadingImage.
		mLoadingLongSize = mContext.getResources().getDrawable(R.drawable.img_wallpaper_default);
		
		// Runs before setCount so that the count reflects only the thumbnails that were found.
		getResourceFromOtherPackage();
		setCount(id_counts);	
		
		if(DPVariables.DEFWALL_USE_LONGTHUMB && DPVariables.LAUNCH_CHOICE != DPVariables.LAUNCH_BY_SMCOVER)
			setLongThumbnailMode(true);

		startImageLoadingProcessing();
	}
	
	private void getResourceFromOtherPackage()
	{
		try {
			
			wallpaperChooserContext = null;
			// If the package can't be opened, wallpaperChooserContext stays null and id_counts stays 0,
			// so the list is empty.
			wallpaperChooserContext = mContext.createPackageContext(DefaultWallSupport.PACKAGE_NAME_INTENT,
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			
		} catch (SecurityException e) {
			
		}


		if (wallpaperChooserContext != null) {
			
			int array_id;
			Resources res = wallpaperChooserContext.getResources();
			if(DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_SMCOVER){
				array_id = res.getIdentifier("extra_wallpapers", "array",
						wallpaperChooserContext.getPackageName());
			}
			else{
				array_id = res.getIdentifier("wallpapers", "array",
						wallpaperChooserContext.getPackageName());
			}
			int wallpaperId = 0;

			id_counts = 0;
			Integer icon_id = 0;
			// Each name is kept only if both its drawable and its thumbnail variant exist, so
			// positions are packed. For example, with names a, b, c where b has no thumbnail,
			// mThumbIds starts [a_small, c_small, 0, …] and id_counts is 2.
			String[] wallpapers = res.getStringArray(array_id);
			// The package may list more wallpapers than COUNT_PER_PAGE_5.
			mThumbIds = new Integer[Math.max(COUNT_PER_PAGE_5, wallpapers.length)];
			
			for(int j=0; j<mThumbIds.length; j++){
				mThumbIds[j] = icon_id;
			}
			
			for (String sWall : wallpapers) {
				wallpaperId = res.getIdentifier(sWall, "drawable",
						wallpaperChooserContext.getPackageName());
				if (wallpaperId != 0) {
					if(DPVariables.DEFWALL_USE_LONGTHUMB && DPVariables.LAUNCH_CHOICE != DPVariables.LAUNCH_BY_SMCOVER){
						icon_id = res.getIdentifier(sWall+"_longsm", "drawable",
								wallpaperChooserContext.getPackageName());
					}
					else{
						icon_id = res.getIdentifier(sWall+"_small", "drawable",
								wallpaperChooserContext.getPackageName());
					}
					if (icon_id != 0) {
						mThumbIds[id_counts++] = icon_id;
					}
				}
			}
		}
	}
	
	@Override
	protected void onCreateGroupFromXML(ThumbnailListViewGroup v) {
	}

	@Override
	public void updateVisibleItemInfo(int first, int count, int totalCount, int scrollState) {
		
		// Decoding pauses while the list is flung or dragged and restarts with a fresh worker once
		// scrolling settles.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
			stopImageLoadingProcessing();
		}
		else
		{
			if (!mbRunThread){
				startImageLoadingProcessing();
			}
			else{
				stopImageLoadingProcessing();
				startImageLoadingProcessing();
			}

			miFirstIndex = first;
		}
		
		
	}

	@Override
	public void getThumbnailImageSize(int iWidth, int iHeight){
		
		// A non-positive dimension turns resizing off rather than scaling to zero.
		if (iWidth > 0 && iHeight > 0) {
			iThumbnailWidth = iWidth;
			iThumbnailHeight = iHeight;
			bSetThumbnailSize = true;
		} else {
			bSetThumbnailSize = false;
			iThumbnailWidth = 0;
			iThumbnailHeight = 0;
		}
	}
	
	@Override
	public void BindData(ThumbnailListViewGroup v, int iPosition, int iViewMode, boolean bChecked) {
		if (iPosition < miTotalResourceCount) {
			
			v.setViewMode(miListViewMode);
			
			v.setDimmed(mbDimmed);
			if(mbDimmed){
				removeDimmedItem(iPosition);
				
				if(!isDimmedItem(iPosition)){
					setDimmedItem(iPosition);
				}
			}
			
			// BindData for ImageView
			ImageView imageview;
			Bitmap imageData = null;

			if (miThumbnailListImageViewID == 0) {
				imageview = (ImageView) v.findViewById(R.id.ImageItem);
			} else {
				imageview = (ImageView) v.findViewById(miThumbnailListImageViewID);
			}

			// Missing entries and the eviction window both fall through to the placeholder.
			if (!mbRunDeleteResizeData && mResizeData != null) {
				imageData = mResizeData.get(iPosition);
			}

			if (imageData == null) {
				if(DPVariables.DEFWALL_USE_LONGTHUMB && DPVariables.LAUNCH_CHOICE != DPVariables.LAUNCH_BY_SMCOVER)
					imageview.setImageDrawable(mLoadingLongSize);
				else
					imageview.setImageDrawable(mLoadingImage);
				// Marks the position as a placeholder; loadingImageData clears the mark once the
				// bitmap is cached.
				setDummyItem(iPosition);
			} else {
				imageview.setImageBitmap(imageData);
			}

			// BindData for TextView
			TextView textview;

			if (miThumbnailListTextViewID == 0) {
				textview = (TextView) v.findViewById(R.id.ImageTextItem);
			} else {
				textview = (TextView) v.findViewById(miThumbnailListTextViewID);
			}

			textview.setText("My_Picture " + iPosition);
		}
	}

	/**
	 * Swaps in the cached bitmap if the worker has made it; otherwise it makes sure a worker is
	 * alive to produce it.
	 */
	@Override
	public void loadingImageData(ThumbnailListViewGroup v, int iPosition) {
		Bitmap imageData = null;
		
		// As in BindData, the cache isn't read during eviction.
		if (!mbRunDeleteResizeData && mResizeData != null) {
			imageData = mResizeData.get(iPosition);
		}
		
		if (imageData != null) {
			ImageView imageview;

			if (miThumbnailListImageViewID == 0) {
				imageview = (ImageView) v.findViewById(R.id.ImageItem);
			} else {
				imageview = (ImageView) v.findViewById(miThumbnailListImageViewID);
			}

			imageview.setImageBitmap(imageData);

			removeDummyItem(iPosition);
		} else {

			if (mImageProcessingThread == null) {
				startImageLoadingProcessing();
			} else {
				if (!mImageProcessingThread.isAlive()) {
					startImageLoadingProcessing();
				}
			}
		}
	}
	
	public void setListViewMode(int viewmode, boolean bUpdate){
		// A list with five columns keeps its current mode.
		if(mThumbnailListView == null || mThumbnailListView.getColumnCount() != 5){
			miListViewMode = viewmode;
			resetCheckedItem();
			if(bUpdate && mThumbnailListView != null)	mThumbnailListView.invalidateViews();
		}
	}
	
	public int getListViewMode(){
		return miListViewMode;
	}

	/**
	 * Two-pass decode: it reads the bounds only, picks a power-of-two sample size from the pixel
	 * count, decodes, then scales to the thumbnail size. For example, 1280×720 is 921,600 pixels,
	 * which is at least 2× but under 3× 384,000, so the sample size is 4. An image that fails to
	 * decode is replaced by the scaled broken-image bitmap.
	 */
	private Bitmap resizeImageData(int iPosition) {
		int iResID = 0;
		Bitmap OrgImage = null;
		Bitmap ResizeImage = null;

		int iResizeWidth = 0;
		int iResizeHeight = 0;

		int iBitmapSize = BASIC_BITMAP_SIZE;
		int iSize = 0;

		if (bSetThumbnailSize) {
			iResID = mThumbIds[iPosition];

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(wallpaperChooserContext.getResources(),iResID, opt);

			iSize = opt.outWidth * opt.outHeight;

			if (iSize < iBitmapSize) {
				opt.inSampleSize = 1;
			} else if (iSize < iBitmapSize * 2) {
				opt.inSampleSize = 2;
			} else if (iSize < iBitmapSize * 3) {
				opt.inSampleSize = 4;
			} else if (iSize < iBitmapSize * 4) {
				opt.inSampleSize = 8;
			} else {
				opt.inSampleSize = 16;
			}

			opt.inPurgeable = true;
			opt.inJustDecodeBounds = false;

			iResizeWidth = iThumbnailWidth;
			iResizeHeight = iThumbnailHeight;
			
			if (iResizeWidth != 0 && iResizeHeight != 0) {
				OrgImage = BitmapFactory.decodeResource(wallpaperChooserContext.getResources(), iResID, opt);				
				if (OrgImage == null) {
					ResizeImage = Bitmap.createScaledBitmap(getThumbnailBrokenImageData(), iResizeWidth, iResizeHeight, true);
				} else {
					ResizeImage = Bitmap.createScaledBitmap(OrgImage, iResizeWidth,	iResizeHeight, true);
					OrgImage.recycle();
				}
			}
		}

		return ResizeImage;
	}

	// Caches thumbnails around the first visible item and evicts those that fall out of range.
	private synchronized void saveResizeData() {
		Bitmap resizeData = null;
		int iColumnCount = 0;
		int iMaxDataCount = 0;

		int iTotalThumbnailCount = id_counts;
		// Reads the base class's first visible item, not miFirstIndex.
		int iFirstVisibleItem = mFirstVisibleItem;
		int iLastVisibleItem = 0;
		int iVisibleItemCount = 0;
		int iCount = 0;
		int iForResizeStartIndex = 0;

		if (!mbRunThread || mResizeData == null)
			return;

		if (mThumbnailListView != null) {
			iColumnCount = mThumbnailListView.getColumnCount();
		}

		iMaxDataCount = MAX_SAVE_DATA_COUNT;
		
		if (iColumnCount == 5)
			iMaxDataCount += MAX_SAVE_DATA_COUNT/2;

		if (iTotalThumbnailCount > iMaxDataCount) {
			// Items per page by column count: 9 for two, 18 for three or others, 25 for four, 30
			// for five.
			iVisibleItemCount = 18;
			
			switch(iColumnCount){
			case 2:
				iVisibleItemCount = 9;
				break;
			case 4:
				iVisibleItemCount = COUNT_PER_PAGE_4;
				break;
			case 5:
				iVisibleItemCount = COUNT_PER_PAGE_5;
				break;
			}
			
			// The window runs two pages past the first visible item, capped at the total. For
			// example, with 100 items, three columns and first 20, the exclusive end is 56 and the
			// cached last index becomes 55.
			iLastVisibleItem = iFirstVisibleItem + (iVisibleItemCount*2);
			
			if(iLastVisibleItem > iTotalThumbnailCount)
				iLastVisibleItem = iTotalThumbnailCount;

			// drop cached thumbnails beyond the new last index
			for (iCount = iLastVisibleItem; iCount <= miSaveDataLastIndex; iCount++) {

				if (!mbRunThread || mResizeData == null)
					return;

				mbRunDeleteResizeData = true;
				resizeData = mResizeData.get(iCount);

				if (resizeData != null) {
					resizeData.recycle();
				}

				mResizeData.remove(iCount);
				removeDummyItem(iCount);
			}
			miSaveDataLastIndex = iLastVisibleItem -1;
			mbRunDeleteResizeData = false;

		} else {
			miSaveDataLastIndex = iTotalThumbnailCount - 1;
			
		}

		if (!mbRunThread || mResizeData == null)
			return;

		// Fills forward from the first visible item; existing entries are kept, so only new
		// positions are decoded.
		for (iCount = iFirstVisibleItem; iCount <= miSaveDataLastIndex; iCount++) {

			if (!mbRunThread || mResizeData == null)
				return;

			resizeData = mResizeData.get(iCount);

			if (resizeData == null) {
				resizeData = resizeImageData(iCount);

				if (!mbRunThread || mResizeData == null)
					return;

				if (resizeData != null) {
					mResizeData.put(iCount, resizeData);
				}

			}
		}

		if (!mbRunThread || mResizeData == null)
			return;

		// save start index
		if (iFirstVisibleItem == 0) {
			miSaveDataStartIndex = 0;
			return;
		} else {
			iForResizeStartIndex = iFirstVisibleItem - 1;
		}

		iCount = 0;
		iVisibleItemCount = 0;
		
		// cache items before the first visible one, up to a layout-dependent count
		while ((iForResizeStartIndex >= 0)) {
			if (!mbRunThread || mResizeData == null)
				return;
			resizeData = mResizeData.get(iForResizeStartIndex);
			if (resizeData == null) {
				resizeData = resizeImageData(iForResizeStartIndex);
				if (!mbRunThread || mResizeData == null)
					return;
				if (resizeData != null) {
					mResizeData.put(iForResizeStartIndex, resizeData);
				}
			}

			iForResizeStartIndex--;

			iVisibleItemCount++;
			
			boolean bEnoughCached;
			switch(iColumnCount){
				case 2:
					bEnoughCached = (iVisibleItemCount == COUNT_PER_PAGE_2 * 2);
					break;
				case 4:
					bEnoughCached = (iVisibleItemCount == COUNT_PER_PAGE_4);
					break;
				case 5:
					bEnoughCached = (iVisibleItemCount == COUNT_PER_PAGE_5);
					break;
				default:
					bEnoughCached = (iVisibleItemCount == COUNT_PER_PAGE_3 * 2);
					break;
			}
			if (bEnoughCached)
				break;
		}

		if (!mbRunThread || mResizeData == null)
			return;

		// The backward pass reached position 0, so nothing lies before the window to evict.
		if (iForResizeStartIndex == -1) {
			miSaveDataStartIndex = 0;
			return;
		}

		int iNewStartIndex = iForResizeStartIndex + 1;

		// drop cached thumbnails between the previous start index and the new one
		if (iForResizeStartIndex >= miSaveDataStartIndex) {
			for (iCount = iForResizeStartIndex; iCount >= miSaveDataStartIndex; iCount--) {

				if (!mbRunThread || mResizeData == null)
					return;
				mbRunDeleteResizeData = true;
				resizeData = mResizeData.get(iCount);

				if (resizeData != null) {
					resizeData.recycle();
				}

				if (!mbRunThread || mResizeData == null)
					return;
				mResizeData.remove(iCount);

				removeDummyItem(iCount);

			}
			mbRunDeleteResizeData = false;
		}

		miSaveDataStartIndex = iNewStartIndex;
	}

	/**
	 * Any current worker is first told to stop; the new one is named "Background" and runs just
	 * above normal priority.
	 */
	private void startImageLoadingProcessing() {
		try {
			if (mImageProcessingThread != null) {
				stopImageLoadingProcessing();
			}
			mImageProcessingThread = new Thread(null, doThreadProcessing,"Background");

			if (mImageProcessingThread != null) {
				
				mbRunThread = true;
				mImageProcessingThread.setPriority(Thread.NORM_PRIORITY + 1);
				mImageProcessingThread.start();
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * Does not wait for the thread to end; the worker notices the cleared flag at its next check
	 * in saveResizeData.
	 */
	private void stopImageLoadingProcessing() {
		if (mImageProcessingThread != null) {
			
			try {
				Thread.sleep(10);
			}catch (InterruptedException e){
				
			}
			mbRunThread = false;

			mImageProcessingThread = null;
		}
	}
}
