/*
 * Static helpers for a pattern-wallpaper picker, shared through static caches. copyDefaultFiles
 * seeds the default image and thumb folders from bundled raw resources on a background thread,
 * then broadcasts and stores a version flag so later runs skip the copy. getPatternFileNameList
 * and deletePatternFile list and remove pattern files in the default and custom folders. The two
 * wallpaper methods tile one unit bitmap, centred, across a target size. mPaint is shared by the
 * drawing code and stays null until getFullSizeWallpaper creates it, so drawing done earlier uses
 * the default paint.
 */
package com.almero.app.displaypicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class PatternUtil {
	
	/**
	 * Name of the preferences file that IsFirstTimeLoad reads and setFirstTimeLoadDone writes.
	 */
	public static final String MYPREFS = "mySharedPref";
	
	/**
	 * File names that copyAssetDir writes into the default image folder; the position of each name
	 * picks the raw resource in its if-chain, and the last name serves as the marker whose absence
	 * forces a full recopy.
	 */
	private static String[] imageList = {"pattern_image_00.jpg",
		"pattern_image_01.jpg",
		"pattern_image_02.jpg",
		"pattern_image_03.jpg",
		"pattern_image_04.jpg",
		"pattern_image_05.jpg",
		"pattern_image_06.jpg",
		"pattern_image_07.jpg",
		"pattern_image_08.jpg"
	};
	
	/**
	 * Thumb names that copyAssetDir uses for every destination other than the default image
	 * folder, with the same position-to-resource pairing and last-entry marker as imageList.
	 */
	private static String[] thumbList = {"pattern_thumb_00.jpg",
		"pattern_thumb_01.jpg",
		"pattern_thumb_02.jpg",
		"pattern_thumb_03.jpg",
		"pattern_thumb_04.jpg",
		"pattern_thumb_05.jpg",
		"pattern_thumb_06.jpg",
		"pattern_thumb_07.jpg",
		"pattern_thumb_08.jpg"
	};
	
	/**
	 * Returns the same last thumb name that copyAssetDir checks as its marker file.
	 */
	public String getLastThumbList(){
		if(thumbList != null && thumbList.length > 0){
			return thumbList[thumbList.length-1];
		}else{
			return "";
		}
	}
	
	/**
	 * One Toast reused by every call, so a new message updates the shown toast instead of stacking
	 * another.
	 */
	private static Toast mToast;

	public static void showToast(Context context, CharSequence text, int duration) {
		// The toast keeps the context of the first call; later contexts are used only to look up
		// resource text.
		if (mToast == null) {
			mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(text);
		mToast.setDuration(duration);
		mToast.show();
	}

	/**
	 * Resolves the string resource, then hands off to the CharSequence overload.
	 */
	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getResources().getText(resId), duration);
	}
	
	private static Display mDisplay;
	
	/**
	 * The default Display is cached on first use; later calls ignore their context.
	 */
	public static Display getDisplay(Context context){
		if(mDisplay != null){
			return mDisplay;
		}else{
			mDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			return mDisplay;
		}
	}
	
	private static float mDensity;
	
	/**
	 * Zero marks density as not yet read, so the metrics are fetched once and reused afterwards.
	 */
	public static float getDensity(Context context){
		if(mDensity > 0){
			return mDensity;
		}else{
			DisplayMetrics dm = new DisplayMetrics();
			getDisplay(context).getMetrics(dm);
			mDensity = dm.density;
			return mDensity;
		}
	}
	
	public static boolean isLandscape(Context context){
		return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
	
	/**
	 * The id is the current time in milliseconds, so two calls in the same millisecond return the
	 * same value.
	 */
	public static long getUniqueId(){
		return System.currentTimeMillis();
	}
	
	/**
	 * Compares to two decimal places by rounding to hundredths: 1.234 and 1.23 both give 123 and
	 * match; 1.24 and 1.23 give 124 and 123 and do not.
	 */
	public static boolean equalf(float f1, float f2){
		int c1 = Math.round(f1*100);
		int c2 = Math.round(f2*100);
		return (c1 == c2);
	}
	
	public static boolean isValidIndex(int index, int[] resTable){
    	if(index < 0 || index >= resTable.length)
    		return false;
    	else
    		return true;
    }
	
	public static boolean isValidIndex(int index, Object[] resTable){
    	if(index < 0 || index >= resTable.length)
    		return false;
    	else
    		return true;
    }
	
	/**
	 * Scans the whole table without stopping, so the last match wins: for {5, 7, 5} and resId 5
	 * the result is 2; -1 means no match.
	 */
	public static int getResIndex(int resId, int[] resTable){
    	int index = -1;
    	
    	for(int i =0, size = resTable.length; i < size; ++i){
    		if(resTable[i] == resId)
    			index = i;
    	}
    	
    	return index;
    }
	
	/**
	 * mkdir creates only the final level, so each path's parent must exist or appear earlier in
	 * this list; mkdir failures are not reported.
	 */
	public static void makeDefaultPaths(){
		String[] paths = new String[]{
				PatternConst.PATTERN_DIR_PATH_ROOT,
				PatternConst.PATTERN_DIR_PATH_DEFAULT,
				PatternConst.PATTERN_DIR_PATH_CUSTOM,
				PatternConst.PATTERN_DIR_PATH_DEFAULT_IMAGE,
				PatternConst.PATTERN_DIR_PATH_DEFAULT_THUMB,
				PatternConst.PATTERN_DIR_PATH_CUSTOM_IMAGE,
				PatternConst.PATTERN_DIR_PATH_CUSTOM_THUMB
		};
		
		for(int i = 0, size = paths.length; i < size; ++i){
			File f = new File(paths[i]);
			if(!f.isDirectory()){
				f.mkdir();
			}
		}
	}
	
	/**
	 * Returns at once; the copy runs on a new thread, so callers learn it finished through the
	 * broadcast.
	 */
	public static void copyDefaultFiles(final Context context){
		Thread t = new Thread(){
			@Override
			public void run() {
				
				makeDefaultPaths();
				
				int checkCnt = 0;
				
				checkCnt += copyAssetDir(context, "image", PatternConst.PATTERN_DIR_PATH_DEFAULT_IMAGE);
				checkCnt += copyAssetDir(context, "thumb", PatternConst.PATTERN_DIR_PATH_DEFAULT_THUMB);

				// The sum counts files written in both folders; when everything is present and the
				// stored version matches, it is 0 and neither the broadcast nor the flag happens.
				if(checkCnt > 0){
					Intent intent = new Intent(PatternConst.ACTION_PATTERN_FIRSTLOADING_DONE);
					context.sendBroadcast(intent);
					// Stores the copy version so later copyAssetDir runs stop forcing a recopy.
					setFirstTimeLoadDone(context);
				}
			}
		};
		t.start();
	}
	
	/**
	 * Collects matching files from every folder and skips folders that are missing (listFiles
	 * gives null) or empty. It joins them into one array sorted by name and returns null rather
	 * than an empty array.
	 */
	public static File[] getPatternFiles(String[] path){
		
		ArrayList<File[]> list = new ArrayList<File[]>();
		File[] fa = null;
		
		int fLen = 0;
		for(int i = 0, size = path.length; i < size; ++i){
			fa = (new File(path[i])).listFiles(new PatternFileFilter());
			if(fa != null && fa.length != 0){
				fLen += fa.length;
				list.add(fa);
			}
		}
		
		// For example 9 default and 2 custom files give an array of 11, filled at offsets 0 and 9.
		if(fLen != 0){
			fa = new File[fLen];
			
			int curSize = 0;
			for(int i = 0, size = list.size(); i < size; ++i){
				File[] src = list.get(i);
				int copySize = src.length;
				System.arraycopy(src, 0, fa, curSize, copySize);
				curSize += copySize;
			}
	
			// Names are the sort key alone, so default and custom files interleave; Arrays.sort on
			// objects is stable, so equal names keep the folder order.
			Arrays.sort(fa, new PatternFileComp());
		} else {
			fa = null;
		}
		
		return fa;
	}
	
	/**
	 * Builds the folders first, then returns thumb names with the thumb prefix removed, or null
	 * when none exist; these stripped names are the form deletePatternFile expects.
	 */
	public static ArrayList<String> getPatternFileNameList(){
		
		PatternUtil.makeDefaultPaths();
		String[] patternPaths = {PatternConst.PATTERN_DIR_PATH_DEFAULT_THUMB, PatternConst.PATTERN_DIR_PATH_CUSTOM_THUMB};
		File[] patternFiles = getPatternFiles(patternPaths);
		
		if(patternFiles == null){
			return null;
		} else{
			ArrayList<String> loadPatternList = new ArrayList<String>();
			for(File file : patternFiles){
				String name = file.getName();
				// replaceFirst reads the prefix as a regular expression and removes only its first
				// match.
				name = name.replaceFirst(PatternConst.PATTERN_FILE_PREFIX_THUMB, "");
				loadPatternList.add(name);
			}
			return loadPatternList;
		}
	}
	
	/**
	 * Re-adds each prefix and deletes from the custom folders only; a missing file is ignored.
	 */
	public static void deletePatternFile(String fileName){
		File imageFile = new File(PatternConst.PATTERN_DIR_PATH_CUSTOM_IMAGE + "/" + PatternConst.PATTERN_FILE_PREFIX_IMAGE + fileName);
		imageFile.delete();
		
		File thumbFile = new File(PatternConst.PATTERN_DIR_PATH_CUSTOM_THUMB + "/" + PatternConst.PATTERN_FILE_PREFIX_THUMB + fileName);
		thumbFile.delete();
	}
	
	/**
	 * Read and write errors are printed and return false. Neither stream is closed here.
	 */
	public static boolean copyStream(InputStream input, OutputStream output) {
        // Reads until read returns -1, writing exactly the bytes read each pass.
        byte[] buffer = new byte[65535];
        try {
			while (true) {
				int len = input.read(buffer);
				if (len == -1)
					return true;
				output.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
    }
	
	/**
	 * Copies one asset unless a non-empty copy already exists; if the output file cannot be
	 * opened, it returns with nothing written.
	 */
	public static void copyAssetFile(Context context, String dir, String target, String dest) {
        File destFolder = new File(dest);
        if (!destFolder.isDirectory()) {
        	destFolder.mkdir();
        }
        
        AssetManager mgr = context.getResources().getAssets();
        File destFile = new File(dest, target);
        
        if(destFile.exists() && destFile.length() > 0){

        } else {
	        OutputStream output;
	        try {
	            output = new FileOutputStream(destFile);
	        } catch (FileNotFoundException e) {
	            return;
	        }
	        
	        boolean copied = false;
	        try {
	            // If the asset cannot be opened, copied stays false and the created file is
	            // removed below.
	            InputStream input = mgr.open(dir + "/" + target);
	            copied = copyStream(input, output);
	            input.close();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	        
	        try {
	            output.close();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	        // A partly written file would pass the non-empty check above next time.
	        if (!copied)
	        	destFile.delete();
        }
    }
	
	/**
	 * Accepts null and logs any failure on close instead of throwing.
	 */
	public static void closeSilently(Closeable closable) {
        if (closable == null) return;
        try {
            closable.close();
        } catch (Throwable t) {
            Log.w("spike", "close fail", t);
        }
    }
	
	/**
	 * Returns the stored copy version, or 0 if it was never stored.
	 */
	public static int IsFirstTimeLoad(Context context) {
	    SharedPreferences prefs = context.getSharedPreferences(MYPREFS, Context.MODE_PRIVATE);
	    return prefs.getInt(PatternConst.FIRSTTIME_COPYOPERATION, 0);
	}
	
	public static void setFirstTimeLoadDone(Context context) {
	    // Set the flag in SharedPreferences
	    SharedPreferences prefs = context.getSharedPreferences(MYPREFS, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(PatternConst.FIRSTTIME_COPYOPERATION, PatternConst.FIRSTTIME_COPY_VER);
	    // commit writes synchronously, so the flag is on disk before this returns.
	    editor.commit();
	}
	
	/**
	 * Created in getFullSizeWallpaper with SRC mode, which replaces destination pixels, alpha
	 * included, instead of blending.
	 */
	static Paint mPaint = null;
	static Bitmap bitmap = null;
	
	/**
	 * The list is chosen from the destination path alone: only the exact default image path gets
	 * imageList. Returns how many files were opened for writing, whether or not each copy then
	 * succeeded.
	 */
	public static int copyAssetDir(Context context, String dir, String dest){

		InputStream input = null;
		
		int loadingCnt = 0;
		
		File destFolder = new File(dest);
        if (!destFolder.isDirectory()) {
        	destFolder.mkdir();
        }
        
        String[] copyFileList;
        boolean isTumb = false;
        if(dest.equals(PatternConst.PATTERN_DIR_PATH_DEFAULT_IMAGE))
        	copyFileList = imageList;
        else{
        	copyFileList = thumbList;
        	isTumb = true;
        }
        
        int len = copyFileList.length;
        boolean reset = false;
        
        // A missing last file means an earlier copy did not finish, so every file is rewritten.
        File versionFile = new File(dest, copyFileList[len-1]);
		if (!versionFile.exists()){
			reset = true;
		}
		
		// A stored version other than the current one also forces every file to be rewritten.
		if (PatternUtil.IsFirstTimeLoad(context) != PatternConst.FIRSTTIME_COPY_VER) {
		DSUtil.showDebugInfo("re copy");
			reset = true;
		}
        
        for(int i = 0; i < len; i++){
        	
            String target = copyFileList[i];
            File destFile = new File(dest, target);
            
            // Existing non-empty files are kept unless a reset is due, in which case they are
            // deleted first.
            if(destFile.exists() && destFile.length() > 0){
            	if(!reset)
            		continue;
            	else
            		destFile.delete();
            }
            
            OutputStream output;
            try {
                output = new FileOutputStream(destFile);
            } catch (FileNotFoundException e) {
                continue;
            }
            
            // Thumbs are copied byte for byte; index 7 reads the _09 resource and every other
            // index reads the resource with its own number.
            if(isTumb){
	        	if(i==0)
	        		input = context.getResources().openRawResource( R.drawable.pattern_frame_00);
	        	else if(i==1)
	        		input = context.getResources().openRawResource( R.drawable.pattern_frame_01);
	        	else if(i==2)
	        		input = context.getResources().openRawResource( R.drawable.pattern_frame_02);
	        	else if(i==3)
	        		input = context.getResources().openRawResource( R.drawable.pattern_frame_03);
	        	else if(i==4)
	        		input = context.getResources().openRawResource( R.drawable.pattern_frame_04);
	        	else if(i==5)
	        		input = context.getResources().openRawResource( R.drawable.pattern_frame_05);
	        	else if(i==6)
	        		input = context.getResources().openRawResource( R.drawable.pattern_frame_06);
	        	else if(i==7)
	        		input = context.getResources().openRawResource( R.drawable.pattern_frame_09);
	        	else if(i==8)
	        		input = context.getResources().openRawResource( R.drawable.pattern_frame_08);
	            // A failed copy is still counted below, but its partial file is deleted.
	            boolean copied = copyStream(input, output);
	            try {
	                output.close();
	                input.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            // A partly written thumb would pass the non-empty check above next time.
	            if (!copied)
	            	destFile.delete();
            }else{
	        	// Images take the same index-to-resource pairing as thumbs, but they are decoded
	        	// and redrawn rather than copied.
	        	if(i==0)
	        		input = context.getResources().openRawResource( R.drawable.pattern_img_00);
	        	else if(i==1)
	        		input = context.getResources().openRawResource( R.drawable.pattern_img_01);
	        	else if(i==2)
	        		input = context.getResources().openRawResource( R.drawable.pattern_img_02);
	        	else if(i==3)
	        		input = context.getResources().openRawResource( R.drawable.pattern_img_03);
	        	else if(i==4)
	        		input = context.getResources().openRawResource( R.drawable.pattern_img_04);
	        	else if(i==5)
	        		input = context.getResources().openRawResource( R.drawable.pattern_img_05);
	        	else if(i==6)
	        		input = context.getResources().openRawResource( R.drawable.pattern_img_06);
	        	else if(i==7)
	        		input = context.getResources().openRawResource( R.drawable.pattern_img_09);
	        	else if(i==8)
	        		input = context.getResources().openRawResource( R.drawable.pattern_img_08);
	 
	            Bitmap bitmap = BitmapFactory.decodeStream(input);
	            // compressBitmap writes the image through a stream of its own.
	            try {
	                // The stream opened above is closed empty here; the file is filled by path in
	                // compressBitmap.
	                output.close();
	                input.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	 
	            int bitmapWidth = bitmap.getWidth();
	            int bitmapHeight = bitmap.getHeight();
	            Bitmap bgImage = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
	            Canvas canvas = new Canvas(bgImage);
	            if(bitmap != null && bitmapWidth > 0){
	            	// Index 0 gets no fill; the others take a default color, index 7 using entry 8
	            	// and the rest entry i-1, so index 3 uses entry 2.
	            	if(i != 0){
		            	if(i == 7)
		            		canvas.drawColor(PatternConst.PATTERN_DEFTHUMB_DEF_COLOR_RGB[8]);
		            	else
		            		canvas.drawColor(PatternConst.PATTERN_DEFTHUMB_DEF_COLOR_RGB[i-1]);
	            	}
	            	// With mPaint still null the image blends over the fill; once
	            	// getFullSizeWallpaper has set SRC mode, its pixels replace the fill outright.
	            	canvas.drawBitmap(bitmap, 0, 0, mPaint);
	            	
	            	String fullname = dest + "/" + target;
	            	compressBitmap(bgImage, fullname, Bitmap.CompressFormat.JPEG);
	            	
	 
		            if(bitmap != null){    
		            	bitmap.recycle();
		            }
		            canvas.setBitmap(null);
		            if(bgImage != null){
		            	bgImage.recycle();
		            }
		            
	            }
            }
            loadingCnt++;
        }
        
        return loadingCnt;
	}
	
	/**
	 * Returns false for a null bitmap or when the file cannot be opened or closed; quality comes
	 * from the shared constant.
	 */
	public static boolean compressBitmap(Bitmap bitmap, String strPath, Bitmap.CompressFormat format){
		if(bitmap == null)
			return false;
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strPath);
		} catch (FileNotFoundException e) {
			return false;
		}
		
		bitmap.compress(format, PatternConst.DEFAULT_COMPRESS_QUALITY, fos);
		
		try {
			fos.close();
		} catch (IOException ignored) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns null for a non-positive size; otherwise tiles unit centred across the area and
	 * recycles it, so callers must not reuse unit. A null unit gives a blank bitmap.
	 */
	public static Bitmap getUserSizeWallpaper(Context context, Bitmap unit, int width, int height){
		Bitmap ret;
		
		if(width <=0 || height <= 0)
			return null;
				
		ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(ret);
		int i, count, c_x, c_y, move_X, move_Y, col, row;
		if(unit == null){
			Log.i("spike", "unit is null");
		}else{
			int unit_w = unit.getWidth();
			int unit_h = unit.getHeight();
				
			// Equals the ceiling of width over tile width: 1080 over 200 is 5.4, the remainder
			// adds 1, and the cast gives 6; 1000 over 200 gives exactly 5.
			col = (int) ((((float)width)/unit_w) + (((float)width)%unit_w > 0 ? 1 : 0));
			row = (int) ((((float)height)/unit_h) + (((float)height)%unit_h > 0 ? 1 : 0));
	    	count = col*row;
	    	
	    	// Places the middle tile at the centre and shifts left by col/2 tiles: 540 - 100 -
	    	// 3*200 = -160.
	    	c_x = width/2 - unit_w/2 - (col/2)*unit_w;
	    	c_y = height/2 - unit_h/2 - (row/2)*unit_h;
	    	
	    	// An odd count leaves the same number of tiles on each side of the centred one; 6
	    	// becomes 7, spanning -160 to 1240, which covers 0 to 1080.
	    	if(col%2 == 0)
	    		col++;
	    	if(row%2 == 0)
	    		row++;
	    	count = col*row;
	    	
	        // Tiles are laid out row by row: i%col gives the column and i/col gives the row.
	        for(i = 0; i < count; i++){
	        	move_X = c_x + (i%col)*unit_w;
	        	move_Y = c_y + (i/col)*unit_h;
	        	canvas.drawBitmap(unit, move_X, move_Y, mPaint);
	        }
	        if(unit != null){
	        	unit.recycle();
	        }
		}
		return ret;
	}
	
	/**
	 * The context must be an Activity because of the cast. The size comes from the real display
	 * metrics, ordered short side by long side, so the device's rotation does not change it.
	 * Landscape doubles the width: 1080x1920 gives 2160x1920. Tiling and recycling match
	 * getUserSizeWallpaper.
	 */
	public static Bitmap getFullSizeWallpaper(Context context, Bitmap unit, boolean isPort){
		
		Bitmap ret;
		
		if(mPaint == null){
			mPaint = new Paint();
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		}
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		display.getRealMetrics(outMetrics);
		
		int maxDim = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
		int minDim = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
		int raw_width = minDim;
		int raw_height = maxDim;
		
		int minLength = Math.min(raw_width, raw_height);
		int maxLength = Math.max(raw_width, raw_height);
		
		int width = 0;
		int height = 0;
		
		if(!isPort)
			width = minLength*2;
		else
			width = minLength;
		height = maxLength;
		
		ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(ret);
		int i, count, c_x, c_y, move_X, move_Y, col, row;
		if(unit == null){
			Log.i("spike", "unit is null");
		}else{
			int unit_w = unit.getWidth();
			int unit_h = unit.getHeight();
				
			col = (int) ((((float)width)/unit_w) + (((float)width)%unit_w > 0 ? 1 : 0));
			row = (int) ((((float)height)/unit_h) + (((float)height)%unit_h > 0 ? 1 : 0));
	    	count = col*row;
	    	
	    	c_x = width/2 - unit_w/2 - (col/2)*unit_w;
	    	c_y = height/2 - unit_h/2 - (row/2)*unit_h;
	    	
	    	if(col%2 == 0)
	    		col++;
	    	if(row%2 == 0)
	    		row++;
	    	count = col*row;
	    	
	        for(i = 0; i < count; i++){
	        	move_X = c_x + (i%col)*unit_w;
	        	move_Y = c_y + (i/col)*unit_h;
	        	canvas.drawBitmap(unit, move_X, move_Y, mPaint);
	        }
	        if(unit != null){
	        	unit.recycle();
	        }
		}
		return ret;
	}
	
	/**
	 * Clears backgrounds and image drawables depth first, children before their parent. It
	 * detaches children except from AdapterView, whose removeAllViews throws
	 * UnsupportedOperationException.
	 */
	public static void recursiveRecycle(View root) {

		if(root != null){
			root.setBackgroundDrawable(null);
			
		    if (root instanceof ViewGroup) {
		        ViewGroup group = (ViewGroup)root;
		
		        int count = group.getChildCount();
		        for (int i = 0; i < count; i++) {
		            recursiveRecycle(group.getChildAt(i));
		        }
		
				if (!(root instanceof AdapterView)) {
					group.removeAllViews();
				}
		    }
		
		    if (root instanceof ImageView) {
		        ((ImageView)root).setImageDrawable(null);
		    }
		}
    }
	
	/**
	 * Accepts names with the shared pattern prefix and extension; getPatternFiles uses it for
	 * every folder.
	 */
	public static class PatternFileFilter implements FilenameFilter{
		@Override
		public boolean accept(File dir,String name){
			return (name.startsWith(PatternConst.PATTERN_FILE_PREFIX)&&name.endsWith(PatternConst.PATTERN_FILE_EXTENSION)); 
		}
	}
	
	/**
	 * Orders by file name alone, ignoring case and folder.
	 */
	public static class PatternFileComp implements Comparator<File>{
		     @Override
		     public int compare(File object1, File object2) {
		      return object1.getName().compareToIgnoreCase(object2.getName());
		     }

		    }
}
