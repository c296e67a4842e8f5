/*
 * Converts sizes between pixels and density-independent units using the current DisplayMetrics
 * density, rounding a fraction of 0.5 or more upward. It also reads dimension resources through a
 * cached Resources object. Every Convert method returns 0 for a null context.
 */
package com.almero.app.displaypicker.thumbnail;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class ThumbnailListViewUtil 
{
    /**
     * Divides by the density: 100 px at 1.5 gives 66.67, which rounds to 67.
     */
    public static int ConvertPixelToDip(Context context, int pixels)
    {
    	float fScale = 0;
    	float fTemp = 0;
    	int dip = 0;
    	
    	if(context != null)
    	{
    		fScale = getCurrentDesityScale(context);
    		fTemp = (float)pixels / fScale;
    		dip = (int)fTemp;
    		    		
    		if((fTemp - dip) >= 0.5f)
    			dip++;
    	}
    	
    	return dip;
    }
    
    /**
     * Multiplies by the density: 7 dip at 1.5 gives 10.5, which rounds to 11.
     */
    public static int ConvertDipToPixel(Context context, int dips)
    {
    	float fScale = 0;
    	float fTemp = 0;
    	int pixel = 0;
    	
    	if(context != null)
    	{
	    	fScale = getCurrentDesityScale(context);

	    	fTemp = (float)dips*fScale;
	    	pixel = (int)fTemp;
	    	
	    	if((fTemp - pixel) >= 0.5f)
	    		pixel++;
    	}
    	
    	return pixel;
    }
    
    public static float getCurrentDesityScale(Context context)
    {
    	float density = 0.0f;
    	
    	if(context != null)
    		density = context.getResources().getDisplayMetrics().density;

    	return density;
    }
    
    /**
     * Treats the value as pixels at density 1.0 and scales it: 153 at 1.5 gives 229.5, which
     * rounds to 230.
     */
    public static int ConvertPixel160(Context context, int iPixel160)
    {
    	float fScale = 0;
    	float fTemp = 0;
    	int iConvertPixel = 0;	
    	
    	if(context == null)
    		return iConvertPixel;
    	
    	fScale = getCurrentDesityScale(context);
    	
    	if(fScale == 1.0f)
    		return iPixel160;
    	
    	fTemp = (float)iPixel160*fScale;
    	iConvertPixel = (int)fTemp;
    	
    	if((fTemp - iConvertPixel) >= 0.5f)
    		iConvertPixel++;
    	
    	return iConvertPixel;
    }
    
    /**
     * Rounds twice, first to the 160 base and then to the device: 100 at density 2.0 becomes 67,
     * then 134.
     */
    public static int ConvertPixel240(Context context, int iPixel240)
    {
    	float fScale = 0;
    	float fTemp = 0;
    	int iConvertPixel = 0;	
    	int iPixel160 = 0;
    	
    	if(context == null)
    		return iConvertPixel;
    	
    	fScale = getCurrentDesityScale(context);
    	
    	if(fScale == 1.5f)
    		return iPixel240;
		    	
    	fTemp = (float)((float)iPixel240 / 1.5); // convert 240 base to 160 base
    	iPixel160 = (int)fTemp;
    	
    	if((fTemp - iPixel160) >= 0.5f)
    		iPixel160++;

    	fTemp = (float)iPixel160*fScale;
    	iConvertPixel = (int)fTemp;
    	
    	if((fTemp - iConvertPixel) >= 0.5f)
    		iConvertPixel++;
    	
    	return iConvertPixel;
    }
    
    /**
     * 153 at density 1.5 becomes 76.5, rounded to 77, then 115.5, rounded to 116.
     */
    public static int ConvertPixel320(Context context, int iPixel320)
    {
    	float fScale = 0;
    	float fTemp = 0;
    	int iConvertPixel = 0;	
    	int iPixel160 = 0;
    	
    	if(context == null)
    		return iConvertPixel;
    	
    	fScale = getCurrentDesityScale(context);
    	
    	if(fScale == 2.0f)
    		return iPixel320;
    		    	
    	fTemp = (float)((float)iPixel320 / 2.0); // convert 320 base to 160 base
    	iPixel160 = (int)fTemp;
    	
    	if((fTemp - iPixel160) >= 0.5f)
    		iPixel160++;

    	fTemp = (float)iPixel160*fScale;
    	iConvertPixel = (int)fTemp;
    	
    	if((fTemp - iConvertPixel) >= 0.5f)
    		iConvertPixel++;
    	
    	return iConvertPixel;
    }
    
    private static final String LOG_TAG = "SkyThumbnailListViewUtil";
    
    /**
     * Filled from the first non-null context and reused afterwards, so later contexts passed to
     * getDimention are ignored.
     */
    private static Resources sResources = null;
    
    static int getDimention(Context context, int id)
    {
    	int iDimension = 0;
    	
		if(sResources == null)
		{
			if(context == null)
				return 0;
				
			sResources = context.getResources();
		}
    		
		try
		{
			// A missing id is logged and yields 0.
			iDimension = sResources.getDimensionPixelOffset(id);
		}
		catch(Resources.NotFoundException e)
		{
			Log.e(LOG_TAG, "Fail to get Resource", e);
		}
		
		return iDimension;
    }
    
    /**
     * Truncates rather than rounds: 3 dp at 1.5 gives 4.5, which is returned as 4.
     */
    static int getDimentionToPixel(Context context, int dp)
    {
    	 // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dp * scale);
    }    
}
