/*
 * Supplies the thumbnail images for a list whose first DPVariables.NUM_ALLAPPS_WALL positions are
 * built-in backgrounds drawn from local drawables, and whose later positions are wallpaper
 * thumbnails read from another installed package. The constructor collects those thumbnail
 * resource ids, sets the item count and starts a background worker. Each worker runs one
 * synchronized saveResizeData pass, which decodes and scales bitmaps into mResizeData around
 * mFirstVisibleItem and recycles the ones outside that window. BindData and loadingImageData read
 * that cache on the caller's thread. On a miss, BindData shows a placeholder and marks a dummy
 * item, and loadingImageData starts a worker if none is alive. The mbRunThread and
 * mbRunDeleteResizeData flags and the mResizeData reference are shared by both threads, and
 * clearAll stops the worker before recycling the cache.
 */
package com.almero.app.displaypicker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.displaypicker.thumbnail.ThumbnailListViewAdapter;
import com.almero.app.displaypicker.thumbnail.ThumbnailListViewGroup;

import java.util.Hashtable;
import java.util.Locale;

public class AllappsThumbnailLV_Adapter extends ThumbnailListViewAdapter
{
	private static final boolean SHOW_LOG = false;
	private static final String LOG_TAG  = "AllappsThumbnailLV_Adapter";
	
	/**
	 * Context of the package named by DefaultWallSupport.PACKAGE_NAME_INTENT, used to resolve and
	 * decode the ids held in mThumbIds; it is null when that package could not be opened.
	 */
	Context	wallpaperChooserContext;
	/**
	 * Lower bound for the length of mThumbIds; getResourceFromOtherPackage grows the array when
	 * the package lists more names than this.
	 */
	int MAX_THUMB = 30;
	/**
	 * Pixel-count step of 384,000 used by resizeImageData to pick inSampleSize; multiples 1 to 4
	 * of it separate sample sizes 1, 2, 4, 8 and 16.
	 */
	private static final int BASIC_BITMAP_SIZE = 400 * 960;
	/**
	 * Items per page for 2, 3, 4 and 5 columns; saveResizeData multiplies these to size the cached
	 * window ahead of and behind the first visible item.
	 */
	private static final int COUNT_PER_PAGE_2 = 6;
	private static final int COUNT_PER_PAGE_3 = 12;
	private static final int COUNT_PER_PAGE_4 = 25;
	private static final int COUNT_PER_PAGE_5 = 30;
	
	/**
	 * Holds at least one slot per listed wallpaper. Entries are packed from index 0, so list
	 * position p (p >= 3) uses mThumbIds[p - 3].
	 */
	private Integer[] mThumbIds = new Integer[MAX_THUMB];
	
	/**
	 * Applied to every group in BindData; setListViewMode changes it unless the list shows five
	 * columns.
	 */
	protected int miListViewMode = ThumbnailListViewGroup.VIEW_MODE_NON_CHECK;
	public boolean mbDimmed = false;
	private Paint  mPaint;
	
	private Context mContext = null;
	private Resources mResources = null;
		
	/**
	 * Scaled thumbnails keyed by list position, filled and evicted by the worker and read by
	 * BindData and loadingImageData; clearAll sets it to null, and every reader checks for that
	 * before use.
	 */
	private Hashtable<Integer, Bitmap> mResizeData = new Hashtable<Integer, Bitmap>();

	/**
	 * Current worker; doThreadProcessing only clears it when it still refers to the finishing
	 * thread.
	 */
	private Thread   mImageProcessingThread = null;
	/**
	 * Cancel flag tested by saveResizeData between each step, so clearing it makes a running pass
	 * return at its next check.
	 */
	private boolean  mbRunThread = false;
	/**
	 * True while saveResizeData recycles and removes entries, during which the UI-side readers do
	 * not take bitmaps from the cache.
	 */
	private boolean  mbRunDeleteResizeData = false;
	
	/**
	 * Window size used when the list does not show five columns; five columns use 90 instead.
	 */
	private static final int   MAX_SAVE_DATA_COUNT = 60;
	/**
	 * Lowest position the previous pass kept, used as the lower end of eviction in step 4 and as
	 * the starting key in clearAll.
	 */
	private int  miSaveDataStartIndex = 0;
	/**
	 * Highest position the previous pass kept, the upper end of eviction in step 1.
	 */
	private int  miSaveDataLastIndex  = 0;
	
	/**
	 * Set through getThumbnailImageSize; until both are positive, resizeImageData returns null and
	 * nothing is cached.
	 */
	private int  iThumbnailWidth = 0;
	private int  iThumbnailHeight = 0;
	private boolean bSetThumbnailSize = false;
	/**
	 * Shorter side of the display in pixels, used to pick the label text size for the built-in
	 * items.
	 */
	private int widthPixel = 720;
    private Drawable mLoadingLongSize = null;
	
    /**
     * Number of wallpapers that had both a drawable and a thumbnail drawable in the other package.
     */
    public  int id_counts = 0; 
	private int  miFirstIndex = 0;
		
	public AllappsThumbnailLV_Adapter(Context context)
	{
		super(context);
		
		setGroupResourceInfo(context, R.layout.thumbnaillist_group);

        // Initialize values
		mContext = context;

		mResources = mContext.getResources();
        
        mLoadingLongSize = mResources.getDrawable(R.drawable.img_wallpaper_default);
		
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(28);
		
		// Taking the smaller side keeps the value the same in both orientations; a 1080 x 1920
		// display gives 1080 either way, which selects the 28 text size.
		widthPixel = Math.min(mResources.getDisplayMetrics().heightPixels, mResources.getDisplayMetrics().widthPixels);
				
		getResourceFromOtherPackage();
		
		// This must follow getResourceFromOtherPackage, which fills id_counts; with that package
		// absent, only the built-in items are counted.
		setCount(id_counts + DPVariables.NUM_ALLAPPS_WALL);
		if(DPVariables.DEFWALL_USE_LONGTHUMB)
			setLongThumbnailMode(true);
		
		startImageLoadingProcessing();
	}
	
	/**
	 * Reads the "wallpapers" string array from the other package. For each name that has a
	 * drawable and a matching thumbnail drawable (suffix _longsm in long-thumbnail mode, _small
	 * otherwise), it stores the thumbnail id. Names lacking either are skipped.
	 */
	private void getResourceFromOtherPackage()
	{
      wallpaperChooserContext = null;
	  
      try{
    	  // If the package is missing or refused, wallpaperChooserContext stays null and id_counts
    	  // stays 0, so only the three built-in items are listed.
    	  wallpaperChooserContext = mContext.createPackageContext(DefaultWallSupport.PACKAGE_NAME_INTENT, Context.CONTEXT_IGNORE_SECURITY);
      } catch(PackageManager.NameNotFoundException e){
      } catch(SecurityException e){
      }
	  	  
      if(wallpaperChooserContext != null){
    		// R file in different package construction
		    Resources r = wallpaperChooserContext.getResources();
		    int array_id = r.getIdentifier("wallpapers", "array", wallpaperChooserContext.getPackageName());
		    
		    String [] array = r.getStringArray(array_id);
		    // The package may list more wallpapers than MAX_THUMB.
		    mThumbIds = new Integer[Math.max(MAX_THUMB, array.length)];
		    
		    // Every slot is set to 0 rather than left null, since resizeImageData unboxes the
		    // entry into an int.
		    id_counts = 0;
		    for(int i = 0;i < mThumbIds.length;i++)
		    	mThumbIds[i] = 0;
		    	
		    // The write index advances only on a match, so ids stay packed; if the second name has
		    // no thumbnail, the third name's id goes into slot 1.
		    int k = 0;
	    	for (String str : array) 
	        {
	            int wallpaperId = r.getIdentifier(str, "drawable", wallpaperChooserContext.getPackageName());
	            if(wallpaperId != 0){
	    			//thumbnail size
	    		   int thumb_res = 0;
	    		   if(DPVariables.DEFWALL_USE_LONGTHUMB)
	    			   thumb_res = r.getIdentifier(str + "_longsm", "drawable", wallpaperChooserContext.getPackageName());
	    		   else
	    			   thumb_res = r.getIdentifier(str + "_small", "drawable", wallpaperChooserContext.getPackageName());
	    		   
	    		   if(thumb_res != 0)
	    		   {
	    			   mThumbIds[k] = thumb_res;
	    			   id_counts++;
	    			   k++;
	    		   }
	            }
	        }
	    }
	   }
	
	@Override
	protected void finalize()
	{
	}
	
	/**
	 * The cache size is taken before stopping the worker, and keys miSaveDataStartIndex through
	 * that start plus size minus one are recycled, treating the cache as one contiguous run.
	 * Afterwards mResizeData is null, so BindData, loadingImageData and any later saveResizeData
	 * pass skip the cache.
	 */
	@Override
	public void clearAll()
	{
		// save data free and initialize
		int iCount = 0;
		int iTotalCount = mResizeData.size();
		
		super.clearAll();
		
		// Clears mbRunThread, so a worker still in saveResizeData returns at its next check and
		// releases the lock taken below.
		stopImageLoadingProcessing();
		
		// Waits for a worker inside saveResizeData, which returns at its next check.
		synchronized (this)
		{
			for (iCount = 0; iCount < iTotalCount; iCount++)
			{
				Bitmap bitmapData = mResizeData.get(miSaveDataStartIndex + iCount);
				if (bitmapData != null)
				{
					bitmapData.recycle();
				}
			}
		
	        mResizeData.clear();
	        mResizeData = null;
		}
        
		if(mLoadingLongSize != null)
			mLoadingLongSize = null;
	
	}
	
	@Override
	protected void onCreateGroupFromXML(ThumbnailListViewGroup v)
	{
	}
    
	/**
	 * During a fling or touch scroll the worker is stopped and no thumbnails are decoded. Once
	 * scrolling settles, a new worker is started so its pass reads mFirstVisibleItem afresh,
	 * replacing a worker that is still running.
	 */
	@Override
	public void updateVisibleItemInfo(int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int scrollState)
	{
    	if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING 
        		|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
        {
    		
        	stopImageLoadingProcessing();
        }
        else
        {
        	if (!mbRunThread)
    		{
        	    startImageLoadingProcessing();
    		}
        	else
        	{
        		stopImageLoadingProcessing();
        		startImageLoadingProcessing();
        	}
        	
        	if (miFirstIndex != firstVisibleItem)
        	{
        		miFirstIndex = firstVisibleItem;
        	}
		}
	}
	
	/**
	 * Stores the thumbnail size the list reports; a zero or negative dimension clears it, which
	 * makes resizeImageData return null.
	 */
	@Override
	public void getThumbnailImageSize(int iWidth, int iHeight)
	{
		if ((iWidth > 0) && (iHeight > 0))
		{
		    iThumbnailWidth = iWidth;
		    iThumbnailHeight = iHeight;
		    bSetThumbnailSize = true;
		}
		else
		{
		    bSetThumbnailSize = false;
		    iThumbnailWidth  = 0;
		    iThumbnailHeight = 0;
		}
	}
	
	/**
	 * Binds one group. Positions at or past miTotalResourceCount are ignored. The image comes from
	 * the cache when present; otherwise a placeholder is shown and the position is marked as a
	 * dummy item until loadingImageData finds its bitmap. The label is "My_Picture " followed by
	 * the position.
	 */
	@Override
	public void BindData(ThumbnailListViewGroup v, int iPosition, int iViewMode, boolean bChecked)
	{
		Bitmap imageData = null;


        if(iPosition >= miTotalResourceCount)
        {
            return;
        }
        
		v.setViewMode(miListViewMode);
		
		v.setDimmed(mbDimmed);
		
		if (mbDimmed)
		{
		    removeDimmedItem(iPosition);
		    
		    if (!isDimmedItem(iPosition))
		    {
			    setDimmedItem(iPosition);
		    }
		}
		
		ImageView imageview = null;
		if(miThumbnailListImageViewID == 0)
		{
			imageview = (ImageView)v.findViewById(R.id.ImageItem);
		}
		else
		{
			imageview = (ImageView)v.findViewById(miThumbnailListImageViewID);
		}
		
	    // The cache is skipped while the worker is evicting entries, and after clearAll has nulled
	    // it.
	    if(!mbRunDeleteResizeData && mResizeData != null)
	    {
	    	imageData = mResizeData.get(iPosition);
	    }
	    
	    if (imageData == null)
	    {
	    	if(DPVariables.DEFWALL_USE_LONGTHUMB)
	    		imageview.setImageDrawable(mLoadingLongSize);
	    	else
	    	    imageview.setImageDrawable(mLoadingImage);
		    
	    	setDummyItem(iPosition);
	    }
	    else
	    {
	    	imageview.setImageBitmap(imageData);
	    }
	
	    TextView textview = null;
        if(miThumbnailListTextViewID == 0)
        {
        	textview = (TextView)v.findViewById(R.id.ImageTextItem);
        }
        else
        {
        	textview = (TextView)v.findViewById(miThumbnailListTextViewID);
        }
        
        textview.setText("My_Picture " + iPosition);
	}

	/**
	 * Puts a cached bitmap into the group's image view and clears its dummy mark; on a miss it
	 * starts a worker only when there is none or the last one has ended.
	 */
	@Override
	public void loadingImageData(ThumbnailListViewGroup v, int iPosition)
	{
	    Bitmap imageData = null;
		
	    // As in BindData, the cache is not read while the worker recycles entries.
	    if (!mbRunDeleteResizeData && mResizeData != null)
	    {
	    	imageData = mResizeData.get(iPosition);
	    }
	    
	    if (imageData != null)
	    {
	    	ImageView imageview = null;
			if(miThumbnailListImageViewID == 0)
			{
				imageview = (ImageView)v.findViewById(R.id.ImageItem);
			}
			else
			{
				imageview = (ImageView)v.findViewById(miThumbnailListImageViewID);
			}
			
			imageview.setImageBitmap(imageData);
			removeDummyItem(iPosition);
	    }
	    else
	    {
	    	if (mImageProcessingThread == null)
	    	{
	    		startImageLoadingProcessing();
	    	}
	    	else if (!mImageProcessingThread.isAlive())
	        {
		    	startImageLoadingProcessing();
	        }
	    }
	}

	public int getListViewMode()
	{
		return miListViewMode;
	}

	/**
	 * Ignored while the list shows five columns. Otherwise it stores the mode, resets the checked
	 * items and, when asked, redraws the visible rows.
	 */
	public void setListViewMode(int viewmode, boolean bUpdate)
	{
        if ((mThumbnailListView == null) || (mThumbnailListView.getColumnCount() != 5))
        {
			miListViewMode = viewmode;
	        resetCheckedItem();
	        
	        if (bUpdate && mThumbnailListView != null)
	        {
	    		mThumbnailListView.invalidateViews();
	        }
        }
	}

	/**
	 * Builds the thumbnail for one position at the stored thumbnail size. Positions 0, 1 and 2 are
	 * drawn from local drawables, with a centred label on the first two. Later positions are
	 * decoded from the other package with subsampling and then scaled. It returns null while no
	 * size is set.
	 */
	private Bitmap resizeImageData(int iPosition)
	{
    	Bitmap ResizeImage = null;
    	Bitmap OrgImage    = null;
    	int iResID = 0;

        if (!bSetThumbnailSize)
        {
           	return null;
        }
        
        BitmapFactory.Options  opt = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, which choose inSampleSize before the
        // real decode further down.
        opt.inJustDecodeBounds = true;
        
        if(iPosition >= DPVariables.NUM_ALLAPPS_WALL) // positions 0-2 are transparent, semi-transparent and noise bg
        {
        	// R file in different package
        	iResID = mThumbIds[iPosition - DPVariables.NUM_ALLAPPS_WALL];

  	        BitmapFactory.decodeResource(wallpaperChooserContext.getResources(), iResID, opt);
  	        
  	        // Example: a 720 x 1280 image has 921,600 pixels, which is at least 768,000 but below
  	        // 1,152,000, so it is decoded with inSampleSize 4.
  	        if ((opt.outWidth * opt.outHeight) < BASIC_BITMAP_SIZE)
  	        {
  	        	opt.inSampleSize = 1;
  	        }
  	        else if ((opt.outWidth * opt.outHeight) < (BASIC_BITMAP_SIZE * 2))
  	        {
  	        	opt.inSampleSize = 2;
  	        }
  	        else if ((opt.outWidth * opt.outHeight) < (BASIC_BITMAP_SIZE * 3))
  	        {
  	        	opt.inSampleSize = 4;
  	        }
  	      else if ((opt.outWidth * opt.outHeight) < (BASIC_BITMAP_SIZE * 4))
	        {
	        	opt.inSampleSize = 8;
	        }
  	        else
  	        {
  	        	opt.inSampleSize = 16;
  	        }
        }

      	opt.inPurgeable = true;
    	opt.inJustDecodeBounds = false;
        
        int iResizeWidth  = iThumbnailWidth;
        int iResizeHeight = iThumbnailHeight;
        
        if ((iResizeWidth == 0) || (iResizeHeight == 0))
        {
        	return null;
        }
            
        if (iPosition == 0) //transparent bg
        {
        	ResizeImage = Bitmap.createBitmap(iResizeWidth,  iResizeHeight, Bitmap.Config.RGB_565);
        	Drawable dw = null;
        	if(DPVariables.DEFWALL_USE_LONGTHUMB)
        	{
                dw = mResources.getDrawable(R.drawable.ef63_grid_list_thumb_transparent);
        	}
        	else
        	{
                dw = mResources.getDrawable(R.drawable.allprograms_bg_transparent);
        	}
            dw.setBounds(0, 0, iResizeWidth, iResizeHeight);
            	Canvas c = new Canvas(ResizeImage);
            	dw.draw(c);
            	
                mPaint.setColor(0xFF8E8E8E);
                String cur_lang = Locale.getDefault().toString();
                		                      
                // Locale.toString gives forms such as "ko_KR"; a locale with a script or variant
                // appended does not match and falls to the width-based sizes, for example 15 when
                // widthPixel is 540.
                if (cur_lang.equals("ko_KR") || cur_lang.equals("ja_JP") || cur_lang.equals("zh_CN") || cur_lang.equals("zh_TW") ) 
                {
                    // CJK locales use a fixed text size
                    mPaint.setTextSize(28);
                } 
                else 
                {
                    if (widthPixel == 1080) 
                    {
                        mPaint.setTextSize(28);
                    } 
                    else if (widthPixel == 540) 
                    {
                        mPaint.setTextSize(15);
                    } 
                    else 
                    {
                        mPaint.setTextSize(17);
                    }
                }

                // iResizeWidth / 2 is integer division before widening to float, so a width of 201
                // centres on 100.
                float baseX2 = iResizeWidth / 2;
                float baseY2 = iResizeHeight / 2;
                Paint.FontMetrics fm = mPaint.getFontMetrics();
                float fontWidth_up = mPaint.measureText(mContext.getString(R.string.appsbg_transparent));
                float baseX_up = baseX2 - fontWidth_up / 2;
                // Ascent is negative, so subtracting half of ascent plus descent moves the
                // baseline down; with ascent -26 and descent 7 the baseline sits 9.5 px below the
                // centre, which centres the glyphs vertically.
                float baseY_up = baseY2 - ((fm.ascent + fm.descent) / 2);
                c.drawText(mContext.getString(R.string.appsbg_transparent), baseX_up, baseY_up, mPaint);
        }
        else if (iPosition == 1) //semi-transparent bg
        {
            ResizeImage = Bitmap.createBitmap(iResizeWidth,  iResizeHeight, Bitmap.Config.RGB_565);
            Drawable dw = null;
            if(DPVariables.DEFWALL_USE_LONGTHUMB)
            {
            	dw = mResources.getDrawable(R.drawable.ef63_grid_list_thumb_semi_transparent);
            }
            else
            {
            	dw = mResources.getDrawable(R.drawable.allprograms_bg_half_trans);
            }
            dw.setBounds(0, 0, iResizeWidth, iResizeHeight);
            {
            	Canvas c = new Canvas(ResizeImage);
                dw.draw(c);
            
                mPaint.setColor(0xFF565656);
                
                String cur_lang = Locale.getDefault().toString();
                if (cur_lang.equals("ko_KR") || cur_lang.equals("ja_JP") || cur_lang.equals("zh_CN") || cur_lang.equals("zh_TW"))
                {
                    // CJK locales use a fixed text size and a single line
                    mPaint.setTextSize(28);
                    
                    float baseX2 = iResizeWidth / 2;
                    float baseY2 = iResizeHeight / 2;
                    Paint.FontMetrics fm = mPaint.getFontMetrics();
                    float fontWidth_up = mPaint.measureText(mContext.getString(R.string.appsbg_semi_transparent));
                    float baseX = baseX2 - fontWidth_up / 2;
                    float baseY = baseY2 - ((fm.ascent + fm.descent) / 2);
                    
                    c.drawText(mContext.getString(R.string.appsbg_semi_transparent), baseX, baseY, mPaint);
                }
                else
                {
                    if(widthPixel == 1080)
                        mPaint.setTextSize(28);
                    else if(widthPixel == 540)
                        mPaint.setTextSize(15);
                    else
                        mPaint.setTextSize(17);
                    
                    float baseX2 = iResizeWidth / 2;
                    float baseY2 = iResizeHeight / 2;
                    Paint.FontMetrics fm = mPaint.getFontMetrics();
                    float fontWidth_up = mPaint.measureText("Semi");
                    float fontWidth_dw = mPaint.measureText("Transparent");
                    float baseX_up = baseX2 - fontWidth_up / 2;
                    float baseX_dw = baseX2 - fontWidth_dw / 2;
                    float baseY_up = baseY2 - ((fm.ascent + fm.descent) / 2);
                    float baseY_dw = baseY2 - ((fm.ascent + fm.descent) / 2);
                    
                    Rect dest = new Rect();
                    // Half the height of the characters "ran" plus 5 px gives the offset; with a
                    // 12 px bound, "Semi" sits 11 px above and "Transparent" 11 px below the
                    // centred baseline.
                    mPaint.getTextBounds("Transparent", 1, 4, dest);
                    int space = (Math.abs(dest.bottom - dest.top) / 2);
                    int interval_space = space + 5;
                    c.drawText("Semi", baseX_up, (baseY_up - interval_space), mPaint);
                    c.drawText("Transparent", baseX_dw, (baseY_dw + interval_space), mPaint);
                    
                }
            }
        }
        else if (iPosition == 2) //noise bg
        {
            ResizeImage = Bitmap.createBitmap(iResizeWidth,  iResizeHeight, Bitmap.Config.RGB_565);
           	Canvas c = new Canvas(ResizeImage);
           	
           	Drawable dw = mResources.getDrawable(R.drawable.allprograms_bg_noise);
            		
            	dw.setBounds(0, 0, iResizeWidth, iResizeHeight);
            	
            dw.draw(c);
        }
        else
        {
        	// iResID was set from mThumbIds in the sizing branch above, and the decode uses the
        	// inSampleSize chosen there. A null result, for example from an unused slot holding 0,
        	// is replaced by the broken-image bitmap, which is scaled but not recycled here.
        	OrgImage = BitmapFactory.decodeResource(wallpaperChooserContext.getResources(), iResID, opt);

        	if (OrgImage == null)
        	{
        		// can't load image data. So, set broken image data
        		OrgImage = getThumbnailBrokenImageData();
        		ResizeImage = Bitmap.createScaledBitmap(OrgImage, iResizeWidth, iResizeHeight, true);
        	}
        	else
        	{
                ResizeImage = Bitmap.createScaledBitmap(OrgImage, iResizeWidth, iResizeHeight, true);
                // Only the scaled copy is cached, so the full decode is recycled once scaled.
                OrgImage.recycle();
        	}
        }
        
        return ResizeImage;
	}
	
    /**
     * Synchronized on the adapter, so clearAll's synchronized block waits until a pass returns.
     * The cached window runs from the first visible item forward by a page-based count, then back
     * by another count. Entries past the new end and before the new start are recycled and removed
     * from the dummy set.
     */
    private synchronized void saveResizeData()
    {

        if ((!mbRunThread) || (mResizeData == null))
        {
        	return;
        }

        int iTotalThumbnailCount = DPVariables.NUM_ALLAPPS_WALL + id_counts;
        int iStartIndex = 0;
        int iTotalCount = 0;
        int iDeleteIndex = 0;
 
        int iFirstVisibleItem = mFirstVisibleItem;
        int iVisibleCount = 0;
        
        if (mThumbnailListView != null)
        {
        	// Despite its name, this holds the list's column count, which selects the block size
        	// and the page counts below.
        	iVisibleCount = mThumbnailListView.getColumnCount();
        }
        
        // sequence:
        //
        // 1. delete all image data out of data store blocks.
        // 2. store new image data to data store block.(loop 1)
        // 3. store new image data to data store block.(loop 2)
        // 4. delete image data before the new start index and change StartIndex
        
        int iDataStoreBlock = 0;
        
        // When the whole list fits in the block, every position from the first visible item to the
        // end is kept and nothing is evicted in step 1.
        if (iVisibleCount == 5)
        {
        	iDataStoreBlock = 90;
        }
        else
        {
        	iDataStoreBlock = MAX_SAVE_DATA_COUNT;
        }
        
        if (iTotalThumbnailCount > iDataStoreBlock)
        {
            // 1. delete all image data out of data store blocks.
        	switch (iVisibleCount)
        	{
        	    default:
        	    case 3:
                    // Example: with 3 columns and first visible item 24, the forward end is 24 +
                    // 36 = 60, capped at the total count.
                    iTotalCount  = iFirstVisibleItem + COUNT_PER_PAGE_3 * 3;
        	    	break;
        	    
        	    case 4:
        	        iTotalCount  = iFirstVisibleItem + COUNT_PER_PAGE_4 * 2;
            	    break;
            	    
        	    case 5:
        	        iTotalCount  = iFirstVisibleItem + COUNT_PER_PAGE_5 * 2;
            	    break;
            	    
        	    case 2:
                    iTotalCount  = iFirstVisibleItem + COUNT_PER_PAGE_2 * 3;
            	    break;
        	}

            if (iTotalCount > iTotalThumbnailCount)
            {
            	iTotalCount  = iTotalThumbnailCount;
            }
        
            iStartIndex  = iFirstVisibleItem;
            iDeleteIndex = iTotalCount;
            
            // Evicts from the new forward end up to the last index kept by the previous pass.
            for (int iCount = iDeleteIndex; iCount <= miSaveDataLastIndex; iCount++)
            {
        		if ((!mbRunThread) || (mResizeData == null))
        		{
        			return;
        		}
        		
            	// Set before each recycle, so BindData and loadingImageData stop handing out
            	// bitmaps that may already be recycled.
            	mbRunDeleteResizeData = true;
                Bitmap imageData = mResizeData.get(iCount);
                if (imageData != null)
                {
                	imageData.recycle();
                }
                
                mResizeData.remove(iCount);
                
	        	removeDummyItem(iCount);

            }

            miSaveDataLastIndex = iDeleteIndex - 1;
         
            mbRunDeleteResizeData = false;
        }
        else
        {
            iStartIndex = iFirstVisibleItem;
            iTotalCount = iTotalThumbnailCount;
        	miSaveDataLastIndex  = iTotalCount - 1;
        }
        
        // 2. store new image data to data store block.(loop 1)
        for (int iCount = iStartIndex; iCount < iTotalCount; iCount++)
        {
    		if ((!mbRunThread) || (mResizeData == null))
    		{
    			return;
    		}

    		if (mResizeData.get(iCount) == null)
    	    {
    	    	Bitmap resizeData = resizeImageData(iCount);
    	    	
	    		if ((!mbRunThread) || (mResizeData == null))
	    		{
	    			return;
	    		}

	    	    if (resizeData != null)
	    	    {
	            	mResizeData.put(iCount, resizeData);
	    	    }
    	    }
        }

		if ((!mbRunThread) || (mResizeData == null))
		{
			return;
		}
        
        // 3. store new image data to data store block.(loop 2)
        if (iFirstVisibleItem == 0)
        {
        	miSaveDataStartIndex = 0;
        	return;
        }
        else
        {
        	int iItemCount;
        	
    		switch (iVisibleCount)
    		{
    		    default:
    		    case 3:
    		    	iItemCount = COUNT_PER_PAGE_3 * 2;
    		    	break;
    		    
    		    case 4:
    		    	iItemCount = COUNT_PER_PAGE_4;
    		    	break;
    		    	
    		    case 5:
    		    	iItemCount = COUNT_PER_PAGE_5;
    		    	break;
    		    	
    		    case 2:
    		    	iItemCount = COUNT_PER_PAGE_2 * 2;
    		    	break;
    		}
    		
        	// Walks backwards from just before the first visible item, caching up to iItemCount
        	// entries, with iDeleteIndex reused as the counter. Example: with 3 columns and first
        	// visible item 30, it fills 29 down to 6 and stops with iCount at 5, giving a start
        	// index of 6.
        	int iCount = iFirstVisibleItem - 1;
        	iDeleteIndex = 0;
        	
            while (iCount >= 0)
            {
        		if ((!mbRunThread) || (mResizeData == null))
        		{
        			return;
        		}

        		if (mResizeData.get(iCount) == null)
        	    {
		    		Bitmap resizeData = resizeImageData(iCount);
		    		
		    		if ((!mbRunThread) || (mResizeData == null))
		    		{
		    			return;
		    		}

        	    	if (resizeData != null)
        	    	{
        	    		mResizeData.put(iCount, resizeData);
        	    	}
        	    }
        		iCount--;
        		iDeleteIndex++;
        		
        		if (iDeleteIndex == iItemCount)
        		{
        			break;
        		}
            }

    		if ((!mbRunThread) || (mResizeData == null))
    		{
    			return;
    		}
    		
        	// Reaching -1 means everything back to position 0 is cached, so the start is 0 and
        	// nothing is evicted.
        	if (iCount == -1)
        	{
            	miSaveDataStartIndex = 0;
        		return;
        	}
        	
        	iStartIndex = iCount + 1;
        }
        
        // 4. delete image data before the new start index and change StartIndex
        if (iStartIndex - 1 >= miSaveDataStartIndex)
        {
            for (int iCount = iStartIndex - 1; iCount >= miSaveDataStartIndex; iCount--)
            {
        		if ((!mbRunThread) || (mResizeData == null))
        		{
        			return;
        		}

            	mbRunDeleteResizeData = true;
            	Bitmap imageData = mResizeData.get(iCount);
            	
                if (imageData != null)
                {
                	imageData.recycle();
                }
                
                if ((!mbRunThread) || (mResizeData == null))
                {
        			return;
        		}
                
                mResizeData.remove(iCount);
                
	        	removeDummyItem(iCount);
        		
            }
            
        	mbRunDeleteResizeData = false;
        }
        miSaveDataStartIndex = iStartIndex;
    }

    /**
     * Replaces any existing worker with a new thread running doThreadProcessing at slightly above
     * normal priority; mbRunThread is set to true before the thread starts, and any exception here
     * is swallowed.
     */
    private void startImageLoadingProcessing()
    {
        try
        {
            if (mImageProcessingThread != null)
            {
        	    stopImageLoadingProcessing();
            }

        	mImageProcessingThread = new Thread (null, doThreadProcessing, "Background");
	        if (mImageProcessingThread != null)
	        {
		        mbRunThread = true;
		        
	            mImageProcessingThread.setPriority(Thread.NORM_PRIORITY + 1);
		    	mImageProcessingThread.start();
	        }
        } catch(Exception e){}
    }
    
    /**
     * Each worker sleeps 10 ms, runs a single saveResizeData pass, then calls resetDummyItem
     * before it ends.
     */
    private Runnable doThreadProcessing  = new Runnable()
    {
        public void run()
        {
        	try
        	{
        	    Thread.sleep(10);
        	}
        	catch(InterruptedException e){}
        	
        	saveResizeData();
        	
        	resetDummyItem();

            // Clears the state so loadingImageData sees no worker and can start a new one, unless
            // a newer worker has replaced this one.
            if (mImageProcessingThread == Thread.currentThread())
            {
                mbRunThread = false;
                mImageProcessingThread = null;
            }
            mbRunDeleteResizeData = false;
        }
    };

    /**
     * Does not interrupt or join the worker. After a 10 ms sleep on the calling thread, it clears
     * the flag and the reference, and the worker returns at its next mbRunThread check.
     */
    private void stopImageLoadingProcessing()
    {
    	if (mImageProcessingThread == null)
    	{
    		return;
    	}
    	
    	try
    	{
    		Thread.sleep(10);
    	}
    	catch(InterruptedException e)
    	{
    	}
    	
        if (mImageProcessingThread != null)
        {
        	mbRunThread = false;
        	mImageProcessingThread = null;
        }
    }
}
