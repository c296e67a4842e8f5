/*
 * Supplies a thumbnail grid of the device's MediaStore images, newest taken first, and scales
 * their bitmaps on a background thread. The constructor runs one query, and BindData, getUri and
 * the loader all share the resulting cursor. The loader fills a Hashtable of bitmaps keyed by
 * cursor row around the last recorded first visible item and recycles entries that fall outside
 * that window. Scroll callbacks stop the loader during touch scrolls and flings and restart it
 * when scrolling settles. BindData shows a loading image and marks a dummy item for any row that
 * has no bitmap yet, and loadingImageData swaps in the cached bitmap later.
 */
package com.almero.app.displaypicker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.displaypicker.thumbnail.ThumbnailListViewAdapter;
import com.almero.app.displaypicker.thumbnail.ThumbnailListViewGroup;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class PhotoGalleryThumbnailLV_CursorAdapter extends ThumbnailListViewAdapter
{
	private static final String LOG_TAG = "PhotoGalleryThumbnailLV_CursorAdapter";
	/**
	 * Gates the debug logs in resizeImageData and saveResizeData; error logs ignore it.
	 */
	private static final boolean SHOW_LOG = false;

	/**
	 * Pixel-count step for the decode sample size in resizeImageData: below 1x it uses 1, below 2x
	 * it uses 2, below 3x it uses 4, and otherwise 8.
	 */
	private static final int BASIC_BITMAP_SIZE = 192000;

	/**
	 * Cursors with more rows than this (90 with five columns) get their cache trimmed to a window;
	 * smaller cursors are never evicted.
	 */
	private static final int MAX_SAVE_DATA_COUNT = 60;
	/**
	 * saveResizeData multiplies these page sizes, by 3 for two or three columns and by 2 for four
	 * or five, to size the forward window past the first visible item.
	 */
	private static final int COUNT_PER_PAGE_2 = 6;
	private static final int COUNT_PER_PAGE_3 = 12;
	private static final int COUNT_PER_PAGE_4 = 25;
	private static final int COUNT_PER_PAGE_5 = 30;
	
	////////////////////////////////////////////////////////////////
	// Query and Create Cursor
	protected int miListViewMode = ThumbnailListViewGroup.VIEW_MODE_NON_CHECK;
	public boolean mbDimmed = false;
	/**
	 * Columns requested from MediaStore; the shown code reads only _ID, whose index is cached in
	 * mColumnIndex.
	 */
	static final String[] PROJECTION = new String[] {
		Images.Media._ID,
		Images.Media.TITLE,
		Images.Media.MIME_TYPE, 	
		Images.Media.LATITUDE, 
		Images.Media.LONGITUDE,
		Images.Media.DATE_TAKEN,
		Images.Media.DATE_ADDED,
		Images.Media.DATE_MODIFIED,
		Images.Media.DATA,
		Images.Media.ORIENTATION,
		Images.Media.BUCKET_ID,
		Images.Media.SIZE,
		Images.ImageColumns.WIDTH, // width
		Images.ImageColumns.HEIGHT // height
	};
	
	private Context mContext = null;
	/**
	 * Shared by the UI thread (getUri) and the loader thread, so its position is whatever row its
	 * last user left it on.
	 */
	protected Cursor mCursor = null;
	protected int mColumnIndex = 0;
	////////////////////////////////////////////////////////////////
	
	////////////////////////////////////////////////////////////////
	// Data Loading and Save
	private Hashtable<Integer, Bitmap> mResizeData = new Hashtable<Integer, Bitmap>();
	/**
	 * The current loader; stopImageLoadingProcessing drops this reference without joining, so an
	 * older loader may still be finishing.
	 */
	private Thread mImageProcessingThread = null;
	/**
	 * Cooperative cancel flag: saveResizeData checks it around every decode and eviction step and
	 * returns once it is false.
	 */
	private boolean mbRunThread = false;
	/**
	 * True while saveResizeData recycles and removes entries; BindData and loadingImageData skip
	 * the cache meanwhile so they do not draw a recycled bitmap.
	 */
	private boolean mbRunDeleteResizeData = false;
	
	/**
	 * Lowest and highest cursor rows the cache window covered after the last loader pass; the next
	 * pass evicts against these bounds.
	 */
	private int miSaveDataStartIndex = 0;
	private int miSaveDataLastIndex = 0;
	/**
	 * Recorded only when scrolling settles; each loader pass reads it once, at its start.
	 */
	private int miFirstIndex = 0;
	private int iThumbnailWidth = 0;
	private int iThumbnailHeight = 0;
	/**
	 * Set only when both dimensions are positive; until then resizeImageData returns null and
	 * nothing is cached.
	 */
	private boolean bSetThumbnailSize = false;
	////////////////////////////////////////////////////////////////
	
	boolean notCompleteProcess = false;
	/**
	 * Stored under key miTotalResourceCount - 1 when the gallery gate is on; clearAll recycles it.
	 */
	private Bitmap mGalleryIcon = null;
	/**
	 * Equal DATE_TAKEN values fall back to descending _ID, so the row order is fully determined.
	 */
	String mOrderClause = Images.Media.DATE_TAKEN + " DESC, " + Images.Media._ID + " DESC";



	/**
	 * If the query returns null, no count is set and no loader starts.
	 */
	public PhotoGalleryThumbnailLV_CursorAdapter(Context c)
	{
		super(c);
		setGroupResourceInfo(c, R.layout.thumbnaillist_group);

		mContext = c;
		createCursor();
		if(mCursor != null)
		{
			if(DPVariables.EXTENSION_ENTER_GALLERY_GATE == true)
			{
				mGalleryIcon = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.icon_gallery);
				
				// With the gallery gate, an empty cursor shows nothing, not even the gallery
				// entry; otherwise one extra slot is added, so 40 images give a count of 41.
				if(mCursor.getCount() == 0)
				{
					setCount(0);
				}
				else
				{
					setCount(mCursor.getCount() + 1);
				}
				// getTransformedKey maps list position 0 to this key; with 40 images the key is
				// 40, one past the highest cursor row, so loaded rows never overwrite it.
				mResizeData.put((miTotalResourceCount - 1), mGalleryIcon);
			}
			else
			{
				setCount(mCursor.getCount());
			}
			// Until getThumbnailImageSize supplies a size, each decode in this pass returns null
			// and nothing is stored.
			startImageLoadingProcessing();
		}
	}

	protected void finalize() 
	{
	}

	/**
	 * Tears the adapter down: it stops the loader, recycles the cached bitmaps and the gallery
	 * icon, and closes the cursor; mResizeData is left null, which BindData, loadingImageData,
	 * isLoadingProcess and the loader check for.
	 */
	@Override
	public void clearAll() 
	{
		// Taken first; the loop then walks this many consecutive keys starting at
		// miSaveDataStartIndex.
		int iTotalCount = mResizeData.size();
		
		super.clearAll();
		
		stopImageLoadingProcessing();
		// Waits for a loader pass inside saveResizeData, which returns at its next check.
		synchronized (this)
		{
			for(int iCount = 0; iCount < iTotalCount; iCount++)
			{
				Bitmap bitmapData = mResizeData.get(miSaveDataStartIndex + iCount);
				if(bitmapData != null)
				{
					bitmapData.recycle();
				}
			}
			mResizeData.clear();
			mResizeData = null;
		}
		
		if(mGalleryIcon != null)
		{
			mGalleryIcon.recycle();
			mGalleryIcon = null;
		}
		
		if(mCursor != null)
		{
			mCursor.close();
			mCursor = null;
		}
	}
	
	/**
	 * Like clearAll, but keeps the map and the gallery icon and notifies the list so it rebinds;
	 * the cursor is closed, not requeried.
	 */
	public void clearData()
	{
		int iTotalCount = mResizeData.size();
		
		stopImageLoadingProcessing();
		for(int iCount = 0; iCount < iTotalCount; iCount++)
		{
			Bitmap bitmapData = mResizeData.get(miSaveDataStartIndex + iCount);
			if(bitmapData != null)
			{
				bitmapData.recycle();
			}
		}
		mResizeData.clear();
		
		if(mCursor != null)
		{
			mCursor.close();
			mCursor = null;
		}
		
		notifyDataSetChanged();
	}
	@Override
	protected void onCreateGroupFromXML(ThumbnailListViewGroup v) 
	{
	}

	/**
	 * Touch scrolling and flinging stop the loader so that decoding does not compete with the
	 * scroll; any other state restarts it from the new first visible item.
	 */
	@Override
	public void updateVisibleItemInfo(int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int scrollState) 
	{
 		if((scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) || 
 				scrollState == OnScrollListener.SCROLL_STATE_FLING)
		{
			stopImageLoadingProcessing();
		}
		else
		{
			if (mbRunThread == false)
			{
				startImageLoadingProcessing();
			}
			else
			{
				stopImageLoadingProcessing();
				startImageLoadingProcessing();
			}
			// Assigned after the start call; the new loader sleeps 10 ms before saveResizeData
			// reads this field.
			miFirstIndex = firstVisibleItem;
		}
	}

	/**
	 * Zero or negative dimensions clear the stored size, which stops resizeImageData from
	 * producing bitmaps.
	 */
	@Override
	public void getThumbnailImageSize(int iWidth, int iHeight) 
	{
		if((iWidth > 0) && (iHeight > 0))
		{
			iThumbnailWidth = iWidth;
			iThumbnailHeight = iHeight;
			bSetThumbnailSize = true;
		}
		else
		{
			bSetThumbnailSize = false;
			iThumbnailWidth = 0;
			iThumbnailHeight = 0;
		}
	}

	/**
	 * Maps a list position to a cache key when the gallery entry holds position 0: 0 goes to key
	 * miTotalResourceCount - 1, position p to cursor row p - 1, and negative positions to 0. With
	 * 40 images (count 41), position 0 reads key 40 and position 5 reads row 4.
	 */
	private int getTransformedKey(int position)
	{
		int index = 0;
		
		if (position == 0)
		{
			index = miTotalResourceCount - 1;
		}
		else if (position < 0)
		{
			index = 0;
		}
		else
		{
			index = position - 1;
		}
		
		return index;
	}
	
	/**
	 * Applies the view mode and dim state, shows the cached bitmap or the loading image, and shows
	 * a caption only on the gallery entry; positions at or past miTotalResourceCount are left
	 * untouched.
	 */
	@Override
	public void BindData(ThumbnailListViewGroup v, int iPosition,
			int iViewMode, boolean bChecked) 
	{
		Bitmap imageData = null;

		if(iPosition < miTotalResourceCount)
		{
			v.setViewMode(miListViewMode);
			v.setDimmed(mbDimmed);
			if(DPVariables.EXTENSION_ENTER_GALLERY_GATE == true)
			{
				if(iPosition == 0)
				{
					// Restores the icon entry, which clearData and reload empty along with the
					// rest of the map.
					mResizeData.put((miTotalResourceCount - 1), mGalleryIcon);
				}
			}

			ImageView imageview;
			// A non-zero miThumbnailListImageViewID overrides the default view id; the text view
			// below is picked the same way.
			if(miThumbnailListImageViewID==0)
				imageview = (ImageView)v.findViewById(R.id.ImageItem);
			else 
				imageview = (ImageView)v.findViewById(miThumbnailListImageViewID);
			
			if((mbRunDeleteResizeData == false) && (mResizeData != null))
			{

				if(DPVariables.EXTENSION_ENTER_GALLERY_GATE == true)
				{
					imageData = mResizeData.get(getTransformedKey(iPosition));
				}
				else
				{
					imageData = mResizeData.get(iPosition);
				}	
			}

			// The position stays a dummy item until loadingImageData, eviction or the end of a
			// loader pass clears the mark.
			if (imageData == null)
			{
				imageview.setImageDrawable(mLoadingImage);

				setDummyItem(iPosition);
			}
			else
			{
				if(DPVariables.EXTENSION_ENTER_GALLERY_GATE == true)
				{
					if(iPosition == 0)
					{
						imageview.setImageResource(R.drawable.icon_gallery);
					}
					else
					{
						imageview.setImageBitmap(imageData);
					}
				}
				else
				{
					imageview.setImageBitmap(imageData);
				}
			}

			TextView textview;
			if(miThumbnailListTextViewID==0)
				textview = (TextView)v.findViewById(R.id.ImageTextItem);
			else 
				textview = (TextView)v.findViewById(miThumbnailListTextViewID);
			
			// Only the gallery entry has a caption; image cells use GONE so the text view takes no
			// space.
			if(DPVariables.EXTENSION_ENTER_GALLERY_GATE == true)
			{
				if(iPosition == 0)
				{
					textview.setVisibility(View.VISIBLE);
					textview.setText(mContext.getString(R.string.tab_title_gallery));
				}
				else
				{
					textview.setVisibility(View.GONE);
				}
			}
			else
			{
				textview.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Acts only after isLoadingProcess has seen a running loader: it drops every cached bitmap,
	 * restarts loading, and resets the flag so repeated calls do nothing until the next such
	 * check.
	 */
	public void reload()
	{
		if(notCompleteProcess == true)
		{
			int iTotalCount = mResizeData.size();

			stopImageLoadingProcessing();
			for(int iCount = 0; iCount < iTotalCount; iCount++)
			{
				Bitmap bitmapData = mResizeData.get(miSaveDataStartIndex + iCount);
				if(bitmapData != null)
				{
					bitmapData.recycle();
				}
			}
			mResizeData.clear();
			startImageLoadingProcessing();
			notifyDataSetChanged();
			notCompleteProcess = false;
		}
	}
	
	/**
	 * Returns true when no bitmap is cached under iPos itself, without the gallery key shift, and
	 * sets notCompleteProcess only while a loader is running.
	 */
	public boolean isLoadingProcess(int iPos)
	{
		boolean retVal = false;
		notCompleteProcess = false;
		
		if(mResizeData != null)
		{
			if(mResizeData.get(iPos) == null)
			{
				retVal = true;
			}
			if(mbRunThread == true)
			{
				notCompleteProcess = true;
			}
		}
		return retVal;
	}

	/**
	 * Second stage for a dummy item: once the bitmap has arrived, it replaces the loading image
	 * and the dummy mark is dropped; otherwise a loader is started if none exists or the last one
	 * has died.
	 */
	@Override
	public void loadingImageData(ThumbnailListViewGroup v, int iPosition) 
	{
		Bitmap imageData = null;
		
		// As in BindData, the cache is not read while the loader recycles entries.
		if((mbRunDeleteResizeData == false) && (mResizeData != null))
		{
			if(DPVariables.EXTENSION_ENTER_GALLERY_GATE == true)
			{
				imageData = mResizeData.get(getTransformedKey(iPosition));
			}
			else
			{
				imageData = mResizeData.get(iPosition);
			}
		}

		if(imageData != null)
		{
			ImageView imageview;
			if(miThumbnailListImageViewID==0)
				imageview = (ImageView)v.findViewById(R.id.ImageItem);
			else 
				imageview = (ImageView)v.findViewById(miThumbnailListImageViewID);
			
			imageview.setImageBitmap(imageData);
			
			removeDummyItem(iPosition);
		}
		else
		{
			if(mImageProcessingThread == null)
			{
				startImageLoadingProcessing();
			}
			else if(mImageProcessingThread.isAlive() == false)
			{
				startImageLoadingProcessing();		
			}
		}
	}

	/**
	 * Ignored while the list shows five columns; with bUpdate true, this needs mThumbnailListView
	 * to be set.
	 */
	public void setListViewMode(int viewmode, boolean bUpdate) 
	{
		if (!(mThumbnailListView != null && mThumbnailListView.getColumnCount() == 5))
		{
			miListViewMode = viewmode;
			resetCheckedItem();
			if (bUpdate == true)
			{
				mThumbnailListView.invalidateViews();
			}
		}
	}
	
	public int getListViewMode()
	{
		return miListViewMode;
	}
	
	/**
	 * Queries every external image with the projection and order above, caches the _ID index for
	 * the loader, and leaves the cursor on its first row.
	 */
	private void createCursor()
	{
		if (mContext != null)
		{
			mCursor = mContext.getContentResolver().query(
					Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null,
					null, mOrderClause);

			if(mCursor != null)
			{
				mColumnIndex = mCursor.getColumnIndex(Images.Media._ID);
				mCursor.moveToFirst();
			}
		}
	}
	
	/**
	 * Moves the shared cursor to the row, then returns it to the row the loader left it on.
	 */
	public Uri getUri(int position)
	{
		int iLoaderPosition = mCursor.getPosition();
		mCursor.moveToPosition(position);
		int columnIndex = mCursor.getColumnIndex(Images.Media._ID);
		int iImageID = mCursor.getInt(columnIndex);
		Uri imageURI = ContentUris.withAppendedId(
				Images.Media.EXTERNAL_CONTENT_URI, iImageID);
		mCursor.moveToPosition(iLoaderPosition);
		return imageURI;
	}
	
	/**
	 * A null-tolerant close that prints any IOException instead of throwing it.
	 */
	private void closeStream(Closeable stream) 
	{
		 
	    if (stream != null) 
	    {
	       try 
	       {
	          stream.close();
	       } 
	       catch (IOException e) 
	       {
	 
	           e.printStackTrace();
	       }
	    }
	 
	}
	
	/**
	 * Reads the image's rotation, decodes it subsampled by pixel count, center-crops it to the
	 * thumbnail width, then rotates it. If the image cannot be opened or decoded, the default
	 * thumbnail is scaled to the thumbnail size instead; null comes back when no context or size
	 * is set or when a swallowed error leaves no bitmap.
	 */
	private Bitmap resizeImageData(Uri imageURI)
	{
		
		Bitmap OrgImage = null;
		Bitmap ResizeImage = null;
		InputStream IS = null;
		int iResizeWidth, iResizeHeight;
		int orientation = 0;
		boolean bError = false;
		
		if(mContext == null)
		{
			return null;
		}
		
		if(bSetThumbnailSize == false)
		{
			return null;
		}
		
		// Locals keep one size for this whole decode even if getThumbnailImageSize runs meanwhile.
		iResizeWidth = iThumbnailWidth;
		iResizeHeight = iThumbnailHeight;
		
		if((iResizeWidth == 0) || (iResizeHeight == 0))
		{
			return null;
		}

		if(imageURI != null)
		{
			orientation = DSUtil.rotationForImage(mContext, imageURI);

			try {
				IS = mContext.getContentResolver().openInputStream(imageURI);
			} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, "resizeImageData() => File Not Found!!!");
				bError = true;
			}
			int readsize = 0;

			try {
				// If openInputStream failed, IS is null and this throws; the catch leaves readsize
				// at 0, which marks the error, and a zero available count is treated the same way.
				readsize = IS.available();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(readsize <= 0)
			{
				bError = true;
			}
			
			if(bError == false)
			{
				BitmapFactory.Options opt = new  BitmapFactory.Options();
				// The bounds-only decode fills outWidth and outHeight without allocating pixels.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(IS, null, opt);
				int inWidth = opt.outWidth;
				int inHeight = opt.outHeight;
				int iSize = opt.outWidth * opt.outHeight;

				// Example: 640x480 is 307,200 pixels, below 384,000, so inSampleSize is 2;
				// 1024x768 is 786,432, past 576,000, so 8 is used.
				if(iSize < BASIC_BITMAP_SIZE)
				{
					opt.inSampleSize = 1;
				}
				else if(iSize < (BASIC_BITMAP_SIZE * 2))
				{
					opt.inSampleSize = 2;
				}
				else if(iSize < (BASIC_BITMAP_SIZE * 3))
				{
					opt.inSampleSize = 4;
				}
				else
				{
					opt.inSampleSize = 8;
				}
				
				if(SHOW_LOG)
				{
					Log.d(LOG_TAG, "resizeImageData() EXTENSION_RESIZE_IMAGE [inWidth, inHeight, inSampleSize] =  [ "
							+ inWidth + ", " + inHeight + ", " + opt.inSampleSize + " ]" + "[ Width, Height ] = [ " + iResizeWidth + ", " + iResizeHeight + " ]");
				}

				// The bounds pass consumed the stream, so reopen it for the real decode
				if(IS != null)
				{
					try {
						IS.close();
						IS = null;
					} catch (IOException e) {
						Log.e(LOG_TAG, "resizeImageData() => File Not Close!!!");
						bError = true;
					}
				}
				
				if(bError == false)
				{
					try {
						if(mContext == null)
						{
							return null;
						}
						IS = mContext.getContentResolver().openInputStream(
								imageURI);
						
						opt.inPurgeable = true;
						// This must be reset, or decodeStream returns only bounds and no bitmap.
						opt.inJustDecodeBounds = false;
						if(IS != null)
						{
							OrgImage = BitmapFactory.decodeStream(IS, null, opt);
						}
					} catch (FileNotFoundException e) {
						Log.e(LOG_TAG, "resizeImageData() => File Not Found!!!");
						OrgImage = null;
					} catch(OutOfMemoryError e)
					{
						
					}
				}
			}
		}
		
		// Reached on any open, read or decode failure, including a swallowed OutOfMemoryError.
		if(OrgImage == null)
		{
			try {
				OrgImage = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.grid_list_thumb_default);
				ResizeImage = Bitmap.createScaledBitmap(OrgImage,
						iResizeWidth, iResizeHeight, true);
			} 
			catch (OutOfMemoryError oome)
			{
				// just break out
			}
			catch (NullPointerException e)
			{
				// context changed case 
			}
		}
		else
		{
			try
			{
				// Only the width is passed; the source is recycled afterwards whether or not the
				// crop succeeded.
				ResizeImage = DSUtil.centerCropResize(OrgImage, iResizeWidth, false);
			}
			catch (OutOfMemoryError oome)
			{
				// just break out
			}
			
			OrgImage.recycle();
		}
		
		if(IS != null)
		{
			try {
				IS.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "resizeImageData() => File Not Close!!!");
			}
		}
		
		
		
		// Rotation runs last, on the small bitmap.
		if(orientation != 0 && ResizeImage != null)
		{
			ResizeImage = DSUtil.getRotateBitmap(ResizeImage, orientation);
		}
		
		return ResizeImage;
	}
	
	/**
	 * One loader pass: it sizes a forward window from the first visible item by column count,
	 * evicts rows past it, and decodes missing rows up to its end. It then walks upward for a
	 * column-dependent number of rows and evicts rows above those. Because the method is
	 * synchronized, a new pass waits for the previous one to leave, and clearAll can wait for it
	 * as well.
	 */
	private synchronized void saveResizeData()
	{
		int iFirstVisibleItem = miFirstIndex;
		int iFinishIndex = 0;

		int iDeleteIndex = 0;
		
		
		int iNewStartIndex = 0;
		int iDeleteOffset = 0;
	

		int iCount = 0;
		int iColumnCount = 0;
		int iMaxDataCount = MAX_SAVE_DATA_COUNT;
		Bitmap imageData;
		Uri imageURI;
		int iImageID = 0;

	
		if(mbRunThread == false)
		{
			return;
		}

		if((mResizeData == null) || (mCursor == null))
		{
			return;
		}
		
		if(mThumbnailListView != null)
		{
			iColumnCount = mThumbnailListView.getColumnCount();
		}
		else
		{
			iColumnCount = 0;
		}

		if(iColumnCount == 5)
		{
			iMaxDataCount = MAX_SAVE_DATA_COUNT * 3 / 2;
		}
		
		int iTotalCursorCount = 0;
		iTotalCursorCount = mCursor.getCount();
		
		// Example with three columns, first visible item 100 and 500 rows: the offset is 36, so
		// rows from 136 up to the old miSaveDataLastIndex are evicted and rows 100 to 135 are
		// loaded.
		if(iTotalCursorCount > iMaxDataCount)
		{
			switch(iColumnCount)
			{
			case 2:
				iDeleteOffset = COUNT_PER_PAGE_2 * 3; 
				break;
			case 3:
				iDeleteOffset = COUNT_PER_PAGE_3 * 3; 
				break;
			case 4:
				iDeleteOffset = COUNT_PER_PAGE_4 * 2; 
				break;
			case 5:
				iDeleteOffset = COUNT_PER_PAGE_5 * 2; 
				break;
			default:
				iDeleteOffset = COUNT_PER_PAGE_3 * 3; 
				break;
			}

			iFinishIndex = iFirstVisibleItem + iDeleteOffset;
			
			
			if(iFinishIndex > iTotalCursorCount)
			{
				iFinishIndex = iTotalCursorCount;
			}

			for(iDeleteIndex = iFinishIndex; iDeleteIndex <= miSaveDataLastIndex; iDeleteIndex++)
			{
				if(mbRunThread == false)
				{
					return;
				}
				if(mResizeData == null)
				{
					return;
				}
				// Raised for the whole eviction so that UI reads skip the cache while entries are
				// recycled.
				mbRunDeleteResizeData = true;
				imageData = mResizeData.get(iDeleteIndex);
				if(imageData != null)
				{
					imageData.recycle();
				}
				mResizeData.remove(iDeleteIndex);
				removeDummyItem(iDeleteIndex);
			}

			if(SHOW_LOG == true)
			{
				Log.d(LOG_TAG, "saveResizeData => Remove Resize Data for Position from " + iFinishIndex +" to " + miSaveDataLastIndex);
			}
			
			miSaveDataLastIndex = iFinishIndex - 1;
			mbRunDeleteResizeData = false;

		}
		else
		{
			// A small cursor is cached whole: loading runs from the first visible item to the last
			// row, and nothing is evicted here.
			iFinishIndex = iTotalCursorCount;
			miSaveDataLastIndex = iFinishIndex - 1;
			
			if(SHOW_LOG == true)
			{
				Log.d(LOG_TAG, "saveResizeData => Not Remove Resize Data for Position from " + iFinishIndex +" to " +miSaveDataLastIndex);
			}
		}
		
		if(mbRunThread == false)
		{
			return;
		}
		if((mResizeData == null) || (mCursor == null))
		{
			return;
		}
		
		iCount = iFirstVisibleItem;
		mCursor.moveToPosition(iCount);
		while( iCount < iFinishIndex )
		{
			if(mbRunThread == false)
			{
				return;
			}
			if((mResizeData == null) || (mCursor == null))
			{
				return;
			}

			// Cached rows are skipped, so repeated passes over the same window decode only the new
			// rows.
			if(mResizeData.get(iCount) == null)
			{
				iImageID = mCursor.getInt(mColumnIndex);
				imageURI = ContentUris.withAppendedId(
						Images.Media.EXTERNAL_CONTENT_URI, iImageID);

				imageData = resizeImageData(imageURI);
				
				if(mbRunThread == false)
				{
					return;
				}
				if(mResizeData == null)
				{
					return;
				}
				if(imageData != null)
				{
					// A null result is not stored, so the row stays a dummy item and is retried on
					// the next pass.
					mResizeData.put(iCount, imageData);
				}
		
			}
			
			iCount += 1;
			
			// The cursor advances only while rows remain; the position check below stops the loop
			// if the cursor ever leaves the result set.
			if(iCount < iFinishIndex)
			{
				mCursor.moveToNext();
			}
			if(mCursor.getPosition()<0 || mCursor.getPosition()>= iTotalCursorCount)
				break;
		}
				
		if(mbRunThread == false)
		{
			return;
		}
		if((mResizeData == null) || (mCursor == null))
		{
			return;
		}

		// At the top of the list there is nothing above to load or evict.
		if(iFirstVisibleItem == 0)
		{
			miSaveDataStartIndex = 0;
			return;
		}
		else
		{
			// Load the items above the visible area, walking backwards
			iFirstVisibleItem = iFirstVisibleItem - 1;
			iCount = 0;
			mCursor.moveToPosition(iFirstVisibleItem);
			while( iFirstVisibleItem >= 0 )
			{
				if(mbRunThread == false)
				{
					return;
				}
				if((mResizeData == null) || (mCursor == null))
				{
					return;
				}

				if(mResizeData.get(iFirstVisibleItem) == null)
				{
					iImageID = mCursor.getInt(mColumnIndex);
					imageURI = ContentUris.withAppendedId(
							Images.Media.EXTERNAL_CONTENT_URI, iImageID);
					imageData = resizeImageData(imageURI);
					
					if(mbRunThread == false)
					{
						return;
					}
					if(mResizeData == null)
					{
						return;
					}
					if(imageData != null)
					{
						mResizeData.put(iFirstVisibleItem, imageData);
					}
				}
				
				iFirstVisibleItem -= 1;
				iCount++;
				// The upward budget is 25 rows for four columns, 30 for five, 12 for two and 24
				// otherwise. In the example, rows 99 down to 76 are loaded and the loop breaks
				// with iFirstVisibleItem at 75.
				if (iColumnCount == 4)
				{
					if (iCount == 25)
					{
						break;
					}
				}
				else if (iColumnCount == 5)
				{
					if (iCount == 30)
					{
						break;
					}
				}
				else if (iColumnCount == 2)
				{
					if (iCount == 12)
					{
						break;
					}
				}
				else
				{
					if (iCount == 24)
					{
						break;
					}
				}	
		
				if(iFirstVisibleItem >= 0)
				{
					mCursor.moveToPrevious();
				}
				if(mCursor.getPosition()<0 || mCursor.getPosition()>= mCursor.getCount())
					break;
			}
			
			if(mbRunThread == false)
			{
				return;
			}
			if(mResizeData == null)
			{
				return;
			}
			// Reaching -1 means every row above was loaded, so the window starts at 0.
			if (iFirstVisibleItem == -1) 
			{
				miSaveDataStartIndex = 0;
			}
			else
			{
				// In the example, rows 75 down to the previous start are evicted and the new start
				// becomes 76; if the old start is already at or above 76, there is nothing above
				// to drop.
				iNewStartIndex = iFirstVisibleItem + 1;
				if(iFirstVisibleItem >= miSaveDataStartIndex)
				{
					if(SHOW_LOG == true)
					{
						Log.d(LOG_TAG, "saveResizeData => Remove Old Resize Data for Position from " + miSaveDataStartIndex + " to " + iNewStartIndex);
					}
					for(iDeleteIndex = iNewStartIndex - 1; iDeleteIndex >= miSaveDataStartIndex; iDeleteIndex--)
					{
						if(mbRunThread == false)
						{
							return;
						}
						if(mResizeData == null)
						{
							return;
						}
						mbRunDeleteResizeData = true;
						imageData = mResizeData.get(iDeleteIndex);
						if (imageData != null) {
							imageData.recycle();
						}
						if(mbRunThread == false)
						{
							return;
						}
						if(mResizeData == null)
						{
							return;
						}
						mResizeData.remove(iDeleteIndex);
						removeDummyItem(iDeleteIndex);
					}
					mbRunDeleteResizeData = false;
				}
				miSaveDataStartIndex = iNewStartIndex;
			}
		}			
	}

	/**
	 * A short delay, one saveResizeData pass, then every dummy mark is reset; an
	 * IllegalStateException from the pass is logged so the cleanup still runs.
	 */
	private Runnable doThreadProcessing = new Runnable() 
	{
		public void run() 
		{

			try{

				Thread.sleep(10);
			}
			catch(InterruptedException e)
			{
				
			}
			try{
				saveResizeData();
			}
			catch (IllegalStateException e)
			{
				
				Log.e(LOG_TAG, "IllegalStateException in saveResizeData");
			}
			resetDummyItem();
			// A newer loader that replaced this one keeps its flag and reference.
			if(mImageProcessingThread == Thread.currentThread())
			{
				mbRunThread = false;
				mImageProcessingThread = null;
			}
			// Cleared unconditionally, because a pass that returns mid-eviction leaves it set.
			mbRunDeleteResizeData = false;
		}
	};
	
	/**
	 * Replaces any current loader by clearing its flag and reference, then starts a thread at one
	 * above normal priority; the old thread is not joined, and the synchronized pass makes the new
	 * one wait for it.
	 */
	private void startImageLoadingProcessing()
	{
		try
		{
			if (mImageProcessingThread != null)
			{
				stopImageLoadingProcessing();
			}
		
			mImageProcessingThread = new Thread(null, doThreadProcessing, "Background");
			if(mImageProcessingThread != null)
			{
				mbRunThread = true;
				mImageProcessingThread.setPriority(Thread.NORM_PRIORITY+1);
				mImageProcessingThread.start();
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Signals the loader and forgets it without waiting; the loader sees the cleared flag at its
	 * next check. With no loader, this does nothing.
	 */
	private void stopImageLoadingProcessing()
	{
		if (mImageProcessingThread != null)
		{
			try 
			{
				Thread.sleep(10);
			} 
			catch(InterruptedException e)
			{
				
			}
			mbRunThread = false;
			
			mImageProcessingThread = null;
						
		}
	}
}
