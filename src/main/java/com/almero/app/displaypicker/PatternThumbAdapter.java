/*
 * Feeds the pattern grid from a list of items that setItems replaces, and can hide the default
 * patterns by shifting every position by PATTERN_IMAGE_DEFAULT_COUNT in check mode. In scroll mode
 * each cell shows only a loading placeholder. Otherwise it decodes the thumbnail from the default
 * or custom thumbnail folder and caches the bitmap by path. With the create-new feature on, index
 * 0 outside check mode shows the create tile instead of an image. A cell's activated state mirrors
 * its item's checked flag.
 */
package com.almero.app.displaypicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

public class PatternThumbAdapter extends ArrayAdapter<PatternSupport.ItemInfo>{
    private List<PatternSupport.ItemInfo> mItemList;
    private final Object mLock = new Object();
    private Context mContext;
    private int mLayoutId;
    private PatternThumbCache<String, Bitmap> mCache;
    private boolean mScrollMode;
    private boolean mCheckMode;
    /**
     * Starting values only; the constructor replaces both with the column dimension resources
     * through setViewInfo.
     */
    private int mViewWidth = PatternConst.PATTERN_THUMB_WIDTH;
    private int mViewHeight = PatternConst.PATTERN_THUMB_HEIGHT;

    public PatternThumbAdapter(Context context, int resource, List<PatternSupport.ItemInfo> objects) {
        super(context, resource, objects);
        mCache = new PatternThumbCache<String, Bitmap>(PatternConst.PATTERN_THUMB_CACHE_COUNT);
        mContext = context;
        mLayoutId = resource;
        mItemList = objects;
        setViewInfo();
    }

    private void setViewInfo() {
        mViewWidth = mContext.getResources().getDimensionPixelSize(R.dimen.pattern_columnwidth);
        mViewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.pattern_columnheight);
    }
    
    public void setScrollMode(boolean scrollMode) {
        mScrollMode = scrollMode;
    }
    
    public boolean isScrollMode() {
        return mScrollMode;
    }
    
    public void setCheckMode(boolean checkMode) {
        mCheckMode = checkMode;
    }
    
    public boolean isCheckMode() {
        return mCheckMode;
    }
    
    public int getSelectedCount() {
        return 0;
    }

    @Override
    public int getCount() {
        if(mItemList == null){
        	return 0;
        } else {
        	// check mode hides the 9 default thumbs
        	return mCheckMode ? (mItemList.size() - PatternConst.PATTERN_IMAGE_DEFAULT_COUNT) : mItemList.size();
        }
    }
    
    /**
     * The list reference is swapped under mLock, then notifyDataSetChanged asks the grid to redraw
     * with the new list.
     */
    public void setItems(List<PatternSupport.ItemInfo> objects) {
        synchronized (mLock) {
        	mItemList = objects;
        }
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, mLayoutId, null);
            // New cells get a fixed size from the column dimensions; recycled cells keep the size
            // they already have.
            convertView.setLayoutParams(new AbsListView.LayoutParams(mViewWidth, mViewHeight));
        }
        
        int pos = position;
        if (mCheckMode) {
            pos += PatternConst.PATTERN_IMAGE_DEFAULT_COUNT;
        }
        
        // True only for index 0 outside check mode when the create-new feature is on.
        boolean createTile = !mCheckMode && pos == 0 && PatternConst.FEATURE_CHANGE_SCENE_CREATENEW;
        
        if ( mItemList != null ) {
        		if ( (pos < mItemList.size()) && mItemList.size() != 0) {
		            // Scroll mode skips decoding and shows only the placeholder, while still
		            // setting which of the thumbnail and create tile is visible.
		            if (mScrollMode) {
		            	ImageView thumbImage = (ImageView) convertView.findViewById(R.id.thumb_image);
		            	thumbImage.setImageResource(R.drawable.loading_list);
		            	// A recycled view may still show the create-new tile of index 0.
		            	thumbImage.setVisibility(createTile ? View.GONE : View.VISIBLE);
		            	convertView.findViewById(R.id.create_new).setVisibility(createTile ? View.VISIBLE : View.GONE);
		            	convertView.setActivated(false);
		            } else {
		              try{
		                try {
		                    Bitmap bitmap = null;
		                    String path=null;
		                    if (pos < PatternConst.PATTERN_IMAGE_DEFAULT_COUNT) {
		                    	path = PatternConst.PATTERN_DIR_PATH_DEFAULT_THUMB + "/" + PatternConst.PATTERN_FILE_PREFIX_THUMB + mItemList.get(pos).name;
		                    } else {
		            	        	path = PatternConst.PATTERN_DIR_PATH_CUSTOM_THUMB + "/" + PatternConst.PATTERN_FILE_PREFIX_THUMB + mItemList.get(pos).name;
		            	    }
        	            	// The cache key is the full thumbnail path, so a default thumbnail and
        	            	// a custom one with the same name stay separate.
        	            	bitmap = mCache.get(path);	                
		                    if (bitmap == null) {
		                        bitmap = BitmapFactory.decodeFile(path);
		                        mCache.put(path, bitmap);
		                    }
		                    
		                    ImageView thumbImage = (ImageView) convertView.findViewById(R.id.thumb_image);
		                    View createNew = convertView.findViewById(R.id.create_new);
		                    
		                    if (createTile) {
		                    	thumbImage.setVisibility(View.GONE);
		                    	createNew.setVisibility(View.VISIBLE);
		                    } else {
		                    	thumbImage.setVisibility(View.VISIBLE);
		                    	createNew.setVisibility(View.GONE);
		                    	thumbImage.setImageBitmap(bitmap);
		                    }

		                    if (mItemList.size()>0){ 
			                    // The activated state shows whether the item is checked for
			                    // deletion.
			                    convertView.setActivated(mItemList.get(pos).checked);
		                    } 
		                } catch (NullPointerException e) {
		                }
		              } catch(IndexOutOfBoundsException e){
		              } catch(OutOfMemoryError e){
		              }
		            }
        		}
        }
        
        return convertView;
    }
}
