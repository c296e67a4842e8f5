/*
 * Static helpers used across the picker for views, bitmaps, intents, resources and storage.
 * showDebugInfo writes to the log only after enableDebugLog(true). cleanUp strips drawables from a
 * whole view tree. rotationForImage works out an image's rotation in degrees from the media store
 * or from EXIF data, and getRotateBitmap applies such a rotation. centerCropResize makes square
 * thumbnails. getDownAppIntent picks an intent from DPVariables.LAUNCH_CHOICE. getDimention caches
 * the Resources of the first non-null context it receives, and getFreeSpace reports free external
 * storage in megabytes.
 */
package com.almero.app.displaypicker;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.IOException;

public class DSUtil {
    /**
     * Off by default, so showDebugInfo writes nothing until enableDebugLog(true) is called.
     */
    private static boolean enable = false;
    private static String TAG = "spike";

    /**
     * Filled by the first getDimention call that has a non-null context, then reused for every
     * later call, whatever context is passed. Being static, it lasts as long as the process.
     */
    private static Resources sResources;

    public static void enableDebugLog(boolean flag) {
        enable = flag;
    }

    /**
     * Logs data useful for debugging when debug logging is enabled
     */
    public static void showDebugInfo(String dump) {
        if(enable) {
            Log.i(TAG, dump);
        }
    }

   
    /**
     * Clears drawables and child views of the given view tree
     */
    public static void cleanUp(View view) {
        if(view != null) {
            // Cleared before recursing, so every node in the tree loses its background, leaves as
            // well as groups.
            view.setBackgroundDrawable(null);
            if(view instanceof ViewGroup) {
                ViewGroup g = (ViewGroup)view;
                
                int count = g.getChildCount();
                // Children are cleaned depth first, before this group detaches them. The count is
                // read once, before any removal.
                for(int i = 0; i < count; i++) {
                    DSUtil.cleanUp(g.getChildAt(i));
                }
                
                // The children of an AdapterView are cleaned but left attached.
                if(view instanceof AdapterView<?>) {
                    // AdapterView does not support removeAllViews()
                }
                else {
                    g.removeAllViews();
                }
            }            
            // An ImageView has its content drawable cleared as well as its background.
            if(view instanceof ImageView) {
                ((ImageView)view).setImageDrawable(null);
            }
        }
    }

    
    /**
     * Returns a clockwise rotation of 0, 90, 180 or 270. A content URI reads the ORIENTATION
     * column of the first row. A file URI reads the EXIF tag. A null URI, another scheme or an
     * empty cursor gives 0.
     */
    static public int rotationForImage(Context context, Uri uri) {
        int rotation = 0;
        int degree = 0;
        if(uri != null) {
            Cursor cursor = null;
            if(uri.getScheme().equals("content")) {
                String[] contentOrientationColumn = {
                        MediaStore.Images.ImageColumns.ORIENTATION
                };
                cursor = context.getContentResolver().query(uri, contentOrientationColumn, null, null, null);
                if(cursor != null && cursor.moveToFirst()) {
                    degree = cursor.getInt(0);
                }
            }
            else if(uri.getScheme().equals("file")) {
                try {
                    // If the EXIF read fails, the error is logged and the degree stays 0.
                    ExifInterface exif = new ExifInterface(uri.getPath());
                    rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    degree = exifOrientationToDegrees(rotation);
                }
                catch(IOException e) {
                    Log.e(TAG, "Error checking exif", e);
                }
            }

            // Only the content branch opens a cursor, and it is closed here after the value has
            // been read.
            if(cursor != null) {
                cursor.close();
            }
        }
        return degree;
    }

    
    /**
     * Maps the three EXIF rotate constants to degrees; ORIENTATION_ROTATE_270 gives 270. Normal,
     * flipped, transposed and unknown values all give 0.
     */
    static private int exifOrientationToDegrees(int exifOrientation) { 
        int degrees = 0; 
        if(exifOrientation==ExifInterface.ORIENTATION_ROTATE_90){ degrees = 90;} 
        else if(exifOrientation==ExifInterface.ORIENTATION_ROTATE_180){ degrees = 180;} 
        else if(exifOrientation==ExifInterface.ORIENTATION_ROTATE_270){ degrees = 270;} 
         
        return degrees; 
    }

    
    /**
     * After this call the input may be recycled. The caller must use only the returned bitmap,
     * which is the input itself when the rotation leaves it unchanged.
     */
    static public Bitmap getRotateBitmap(Bitmap image, int orientation) {
        Matrix m = new Matrix();
        m.setRotate(orientation) ;
        Bitmap bm = DSUtil.createBitmap(image, m);
        // createBitmap may hand back the source itself when nothing changes
        if(bm != image) {
            image.recycle();
        }
        return bm;
    }

    
    static private Bitmap createBitmap(Bitmap source, Matrix m) {
        // Uses the whole source region, and filter=true smooths the pixels when rotating.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);   
    }

    
    /**
     * Scales the image so its shorter side equals sideLength, centres it and crops the overflow.
     * Example: a 200x100 source at sideLength 50 gives scale 0.5 and a scaled size of 100x50. The
     * translate is ((50-100)/2, 0) = (-25, 0), so only the middle 50 columns remain.
     */
    static public Bitmap centerCropResize(Bitmap bitmap, int sideLength, boolean recycle){
        final int srcWidth = bitmap.getWidth();
        final int srcHeight = bitmap.getHeight();
        Bitmap target;
        // The source is already the target size. This branch still returns a bitmap from
        // createScaledBitmap and ignores the recycle flag.
        if(srcWidth == sideLength && srcHeight == sideLength){
            target = Bitmap.createScaledBitmap(bitmap, sideLength, sideLength, true);
        }
        else {
            float scale = (float)sideLength / Math.min(srcWidth, srcHeight);
            // The target keeps the source's pixel format, using the getConfig fallback.
            target = Bitmap.createBitmap(sideLength, sideLength, DSUtil.getConfig(bitmap));
            final int scaledWidth = Math.round(bitmap.getWidth() * scale);
            final int scaledHeight = Math.round(bitmap.getHeight() * scale);
            Canvas canvas = new Canvas(target);
            canvas.translate((sideLength - scaledWidth) / 2f, (sideLength - scaledHeight) / 2f);
            canvas.scale(scale, scale);
            // Dithering and bitmap filtering soften the scaled edges.
            Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // Only the crop path recycles the source, and only when asked to.
            if(recycle){
                bitmap.recycle();
            }
        }
        
        return target;
    }

    
    /**
     * Bitmap.getConfig can return null. The fallback is RGB_565, which has no alpha channel.
     */
    static Bitmap.Config getConfig(Bitmap bitmap){
        Bitmap.Config config = bitmap.getConfig();
        if(config == null) {
            config = Bitmap.Config.RGB_565;
        }
        return config;
    }

    /**
     * LAUNCH_DEFAULT gives the system set-wallpaper intent. Every other launch mode gives a
     * GET_CONTENT intent over external storage images.
     */
    public static Intent getDownAppIntent() {
        Intent intent = null;

        if(DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_DEFAULT) {
            intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        return intent;
    }

    /**
     * Returns the dimension as a whole pixel offset. It returns 0 when the first call comes
     * without a context, or when the id is not found, in which case the error is logged.
     */
    static int getDimention(Context context, int id) {
        int pixels = 0;

        if(sResources == null) {
            if(context == null) return 0;
            sResources = context.getResources();
        }
        
        try {
            pixels = sResources.getDimensionPixelOffset(id);
        } catch (Resources.NotFoundException e) {
            Log.e("SkyThumbnailListViewUtil", "Fail to get Resource", e);
        }

        return pixels;
    }    

    public static long getFreeSpace() {

        String sdcard;
        long free = 0;
        
        sdcard= Environment.getExternalStorageDirectory().toString();
        StatFs fs = new StatFs(sdcard);
        // Free space in megabytes: available blocks times block size in KB, divided by 1024.
        // Example: 1,000,000 blocks of 4096 bytes gives 4 KB per block, 4,000,000 KB, then 3906 MB
        // after integer division.
        free = ((fs.getAvailableBlocks()*(fs.getBlockSize()/1024))/1024);

        return free;
}

}
