/*
 * Builds a wallpaper picker as a row of tabs kept in step with a ViewPager of fragments. Which
 * tabs appear depends on the device model, the launching intent and, for some models, an
 * asynchronous query for secreted packages. onCreate runs in a fixed order: it resets shared
 * static state, copies pattern defaults, picks feature choices from the model, reads the intent,
 * inflates the layout and creates the TabsAdapter, and only then adds tabs. When
 * HIDE_GALLERYTAB_WHEN_GALLERYSECRETED is set, building the tabs waits until QuerySecretHandler
 * reports back; otherwise it happens at once. TabsAdapter mirrors selection between TabHost and
 * ViewPager, records the selected position in the static mLastIndex and centers the selected tab
 * in the static scroller.
 */
package com.almero.app.displaypicker;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.almero.app.displaypicker.thumbnail.ThumbnailListViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Most settings live in static fields of DPVariables and PatternConst and in the static fields
 * below, so they outlive a single instance within the process; onCreate resets only some of them,
 * through initVariables.
 */
public class FragmentTabsPager extends FragmentActivity {

    private TabHost mTabHost;
    private ViewPager  mViewPager;
    private TabsAdapter mTabsAdapter;
    
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private boolean LOGD = false;
	private String TAG = "spike";
	private DummyAni dummy;
    /**
     * Static so that the static nested TabsAdapter can reach it in setCurrentTabCenter; each
     * onCreate reassigns it from the newly inflated layout.
     */
    private static HorizontalScrollView mTabScroll;
	/**
	 * fileUri, mWidth, mHeight and mFileURL are written only by processIntent, and only for the
	 * four recognized actions; for any other launch they keep whatever they held before.
	 */
	public static Uri fileUri = null;
	/**
	 * Position of the page last passed to onPageSelected, read by getCurrentTabIdx and
	 * getCurrentTabTitle; initVariables resets it to 0 on every create.
	 */
	public static int mLastIndex = 0;
	static int mWidth = 0;
	static int mHeight = 0;
	static String mFileURL = null;
	static boolean mIsland = false;
	/**
	 * Replaced by startQueryGalleryHideOrShow and set to null by stopSecretAppQueryHandler after
	 * its pending query is cancelled.
	 */
	QuerySecretHandler mSecretQueryHandler;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The animation draws nothing and serves only as a timer, firing about 200 ms after the
		// change (100 ms offset plus 100 ms duration), so the scroller has its new width before
		// centering is computed.
		dummy = new DummyAni();
		dummy.setDuration(100);
		dummy.setStartOffset(100);
		
		// re-center the selected tab once the layout has settled after rotation
		dummy.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				if (mTabsAdapter != null) {
					if (mTabScroll != null) {
						mTabsAdapter.setCurrentTabCenter();
						mTabScroll.setAnimation(null);
					}
				}
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
			}
		});
		// When there is no scroller yet, the timer is built but never started, so no re-centering
		// happens.
		if (mTabScroll !=null) {
			mTabScroll.setAnimation(dummy);
			dummy.start();
		}
	}
	
    /**
     * Copies the popup menu selection extra (0 when absent) into MODE_CALLBY_POPUP_DALG and maps
     * the action to LAUNCH_CHOICE. A null intent, a null action or an unrecognized action all give
     * LAUNCH_DEFAULT. The four recognized actions also copy the data URI and the size and file URL
     * extras, with missing sizes read as 0. It must run before setTheme and initViews in onCreate,
     * since both read LAUNCH_CHOICE.
     */
    private void processIntent() {
		
		 Intent intent = this.getIntent();
		 
		 if(intent != null)
		 {
		  DPVariables.MODE_CALLBY_POPUP_DALG = intent.getIntExtra(DPVariables.SELECTED_MENU, 0);
		  
		  String action = intent.getAction();
		 
		  if(action == null) {
			DPVariables.LAUNCH_CHOICE = DPVariables.LAUNCH_DEFAULT;
		  } else {
		 	if(action.equals(DPVariables.ACTION_CALLBY_ALLAPPS)) {
			 	DPVariables.LAUNCH_CHOICE = DPVariables.LAUNCH_BY_ALLAPPS;
			 	FragmentTabsPager.fileUri = intent.getData();
			 	mWidth = intent.getIntExtra(DPVariables.APPS_BG_WIDTH, 0);
			 	mHeight = intent.getIntExtra(DPVariables.APPS_BG_HEIGHT, 0);
			 	mFileURL = intent.getStringExtra(DPVariables.APPS_BG_FILE_URL);
		 	} else if (action.equals(DPVariables.ACTION_SIMPLEHOME_BG)) {
			 	DPVariables.LAUNCH_CHOICE = DPVariables.LAUNCH_BY_SIMPLEHOME;
			 	FragmentTabsPager.fileUri = intent.getData();
			 	mWidth = intent.getIntExtra(DPVariables.APPS_BG_WIDTH, 0);
			 	mHeight = intent.getIntExtra(DPVariables.APPS_BG_HEIGHT, 0);
			 	mFileURL = intent.getStringExtra(DPVariables.APPS_BG_FILE_URL);
		 	}  else if (action.equals(DPVariables.ACTION_SETTING_BG)) {
			 	DPVariables.LAUNCH_CHOICE = DPVariables.LAUNCH_BY_SETTING;
				FragmentTabsPager.fileUri = intent.getData();
				mWidth = intent.getIntExtra(DPVariables.APPS_BG_WIDTH, 0);
				mHeight = intent.getIntExtra(DPVariables.APPS_BG_HEIGHT, 0);
				mFileURL = intent.getStringExtra(DPVariables.APPS_BG_FILE_URL);
		 	} else if (action.equals(DPVariables.ACTION_CALLBY_SMCOVER)) {
			 	DPVariables.LAUNCH_CHOICE = DPVariables.LAUNCH_BY_SMCOVER;
			 	FragmentTabsPager.fileUri = intent.getData();
			 	mWidth = intent.getIntExtra(DPVariables.APPS_BG_WIDTH, 0);
			 	mHeight = intent.getIntExtra(DPVariables.APPS_BG_HEIGHT, 0);
			 	mFileURL = intent.getStringExtra(DPVariables.APPS_BG_FILE_URL);
		 	} else{
			 	DPVariables.LAUNCH_CHOICE = DPVariables.LAUNCH_DEFAULT;
		 	}
			
		  }
		} else {
		 	DPVariables.LAUNCH_CHOICE = DPVariables.LAUNCH_DEFAULT;
		}
    }
    
    /**
     * An IllegalStateException from the default back handling is caught and dropped, so in that
     * case the press has no effect.
     */
    @Override
	public void onBackPressed() {
    	try {
    		super.onBackPressed();
    	} catch (IllegalStateException e) {}
	}
    
    /**
     * Registers the callback only when BACKTOUCH_CHOICE differs from BACKTOUCH_DISABLE. Only the
     * right and left flings act: each moves one page through onPageSelected and stays within 0 and
     * getCount() - 1. For example, with four tabs at index 3 a left fling does nothing, and at
     * index 1 a right fling selects index 0. Every handler returns false.
     */
    private void setRearTouchCallBack() {
    	if(DPVariables.BACKTOUCH_CHOICE != DPVariables.BACKTOUCH_DISABLE){
			Window mwin = getWindow();
			mwin.setRearCallback(new Window.RearCallback() {
				public boolean onTouchUp(MotionEvent event) {
			        return false;
			    }
			    public boolean onTouchDown(MotionEvent event) {
			        return false;
			    }
			    public boolean onScratchEvent(MotionEvent first, MotionEvent second) {
			        return false;
			    }
			    public boolean onRearTouchEvent(MotionEvent event) {
			        return false;
			    }
			    public void onLongPressWithGyroscope(MotionEvent event) {
			    }
			    public void onLongPress(MotionEvent event) {
			    }
			    public boolean onFlingUp(MotionEvent first, MotionEvent second, float velocity) {
			    	if(LOGD)
			    		Log.d(TAG,"onFlingUp()");
			        return false;
			    }
			    public boolean onFlingRight(MotionEvent first, MotionEvent second, float velocity) {
			    	if(LOGD)
			    		Log.d(TAG,"onFlingRight()");
			    	// The current index comes from mLastIndex, which is the last position passed
			    	// to onPageSelected.
			    	int index = mTabsAdapter.getCurrentTabIdx();
			    	if(index > 0)
			    		mTabsAdapter.onPageSelected(index-1);
			        return false;
			    }
			    public boolean onFlingLeft(MotionEvent first, MotionEvent second, float velocity) {
			    	if(LOGD)
			    		Log.d(TAG,"onFlingLeft()");
			    	int index = mTabsAdapter.getCurrentTabIdx();
			    	if(index < mTabsAdapter.getCount() - 1)
			    		mTabsAdapter.onPageSelected(index+1);
			        return false;
			    }
			    public boolean onFlingDown(MotionEvent first, MotionEvent second, float velocity) {
			    	if(LOGD)
			    		Log.d(TAG,"onFlingDown()");
			        return false;
			    }
			    public boolean onDoubleTap(MotionEvent event) {
			    	if(LOGD)
			    		Log.d(TAG,"onDoubleTap()");
			        return false;
			    }
			});
    	}
    }
    
    /**
     * The first matching model wins, so the order of the tests matters; the Build.MODEL string
     * check sits among the model-code ones. If no model matches, FEATURE_CHOICE keeps the value it
     * already held.
     */
    private void assingChoices() {
    	    /*Assign features feature_code about project*/
		if(Model.is(Model.EF45) || Model.is(Model.EF46) || Model.is(Model.EF47)){
			DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_EF45;
        }else if(Model.is(Model.EF44)){
        	DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_EF44S;
        }else if(Model.is(Model.EF48) || Model.is(Model.EF49) || Model.is(Model.EF50)){
        	DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_EF48;
        }else if(Model.is(Model.EF52)){
        	DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_EF52;
        }else if(Model.is(Model.EF51)){
        	DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_EF51;
        }else if(Model.is(Model.SIRIUS_LTE)){
        	DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_MARUKO;
        }else if(Model.is(Model.PREMIA_V)){
        	DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_PREMIAV;
        }else if(Model.is(Model.MAGNUS)){
        	DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_MAGNUS;
        }else if(Build.MODEL.contains("OSCAR") || Build.MODEL.contains("PantechP8010")){
        	DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_OSCAR;
        }else if(Model.is(Model.PRESTO)){
        	DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_PRESTO;
        }else if(Model.is(Model.STAR_Q)){
        	DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_STARQ;
        }else if(Model.is(Model.EF56)){
        	DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_EF56;
        }else if(Model.is(Model.EF59)){
        	DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_EF59;
        }else if(Model.is(Model.EF60)){
        	DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_EF60;
        }else if(Model.is(Model.EF63)){
        	DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_EF63;
        }else if(Model.is(Model.EF65S)){
        	DPVariables.FEATURE_CHOICE = DPVariables.FEATURE_EF65S;
        }
    	
    	/*Assign choices about project*/
    	switch(DPVariables.FEATURE_CHOICE ) {
			// Each case writes only the fields it names, and any other field keeps its previous
			// value. For example, EF56, EF59 and EF60 leave TABICON_CHOICE untouched. A
			// FEATURE_CHOICE that matches no case changes nothing here.
			case DPVariables.FEATURE_EF45 :
				DPVariables.THEME_CHOICE = DPVariables.THEME_WHITE;
				DPVariables.TABICON_CHOICE = DPVariables.TABICON_VISIBLE;
				DPVariables.LWFILTER_CHOICE = DPVariables.LWFILTER_NONE;
				DPVariables.SIMPLE_CALLING_CHOICE = DPVariables.SIMPLE_CALLING_TWOMORE;
				break;
			case DPVariables.FEATURE_EF44S :
				DPVariables.THEME_CHOICE = DPVariables.THEME_WHITE;
				DPVariables.TABICON_CHOICE = DPVariables.TABICON_VISIBLE;
				DPVariables.LWFILTER_CHOICE = DPVariables.LWFILTER_GOOGLEMAP;
				DPVariables.SIMPLE_CALLING_CHOICE = DPVariables.SIMPLE_CALLING_TWOMORE;
				break;
			case DPVariables.FEATURE_EF48 :
				DPVariables.THEME_CHOICE = DPVariables.THEME_WHITE;
				DPVariables.TABICON_CHOICE = DPVariables.TABICON_VISIBLE;
				DPVariables.LWFILTER_CHOICE = DPVariables.LWFILTER_GOOGLEMAP;
				DPVariables.SIMPLE_CALLING_CHOICE = DPVariables.SIMPLE_CALLING_TWOMORE;
				break;
			case DPVariables.FEATURE_EF51 :
				DPVariables.THEME_CHOICE = DPVariables.THEME_WHITE;
				DPVariables.TABICON_CHOICE = DPVariables.TABICON_VISIBLE;
				DPVariables.LWFILTER_CHOICE = DPVariables.LWFILTER_GOOGLEMAP;
				// Only the EF51 case sets BACKTOUCH_ENABLE in this switch, and onCreate checks for
				// exactly that value before calling setDisableRearTouchEvent on the tab scroller.
				DPVariables.BACKTOUCH_CHOICE = DPVariables.BACKTOUCH_ENABLE;
				DPVariables.SIMPLE_CALLING_CHOICE = DPVariables.SIMPLE_CALLING_TWOMORE;
				DPVariables.DISPLAY_NOCONTENTS_CHOICE = DPVariables.DISPLAY_NOCONTENTS_ICON_ENABLE;
				break;
			case DPVariables.FEATURE_EF52 :
				DPVariables.THEME_CHOICE = DPVariables.THEME_WHITE;
				DPVariables.TABICON_CHOICE = DPVariables.TABICON_VISIBLE;
				DPVariables.LWFILTER_CHOICE = DPVariables.LWFILTER_GOOGLEMAP;
				DPVariables.SIMPLE_CALLING_CHOICE = DPVariables.SIMPLE_CALLING_TWOMORE;
				DPVariables.DISPLAY_NOCONTENTS_CHOICE = DPVariables.DISPLAY_NOCONTENTS_ICON_ENABLE;
				break;
			case DPVariables.FEATURE_EF56 :
			case DPVariables.FEATURE_EF59 :
			case DPVariables.FEATURE_EF60 :
				DPVariables.THEME_CHOICE = DPVariables.THEME_WHITE;		
				DPVariables.LWFILTER_CHOICE = DPVariables.LWFILTER_GOOGLEMAP;
				// Enabling pattern wallpaper adds the pattern tab in initViews (except for
				// simple-home launches) and turns on the options menu.
				DPVariables.PATTERN_WALLPAPER_CHOICE = DPVariables.PATTERN_WALLPAPER_ENABLE;
				DPVariables.DISPLAY_NOCONTENTS_CHOICE = DPVariables.DISPLAY_NOCONTENTS_ICON_ENABLE;
				break;
			case DPVariables.FEATURE_STARQ :
				DPVariables.THEME_CHOICE = DPVariables.THEME_WHITE;		
				DPVariables.TABICON_CHOICE = DPVariables.TABICON_HIDE;
				DPVariables.LWFILTER_CHOICE = DPVariables.LWFILTER_GOOGLEMAP;
				DPVariables.TABTEXT_SIZE_CHOICE = DPVariables.TABTEXT_SIZE_VZW;
				break;
			case DPVariables.FEATURE_PRESTO :
				DPVariables.THEME_CHOICE = DPVariables.THEME_BLACK;
				DPVariables.TABICON_CHOICE = DPVariables.TABICON_VISIBLE;
				DPVariables.LWFILTER_CHOICE = DPVariables.LWFILTER_NONE;
				break;
			case DPVariables.FEATURE_OSCAR :
				DPVariables.THEME_CHOICE = DPVariables.THEME_BLACK;
				DPVariables.TABICON_CHOICE = DPVariables.TABICON_VISIBLE;
				DPVariables.LWFILTER_CHOICE = DPVariables.LWFILTER_NONE;
				break;
			case DPVariables.FEATURE_PREMIAV :
				DPVariables.THEME_CHOICE = DPVariables.THEME_BLACK;
				DPVariables.TABICON_CHOICE = DPVariables.TABICON_HIDE;
				DPVariables.LWFILTER_CHOICE = DPVariables.LWFILTER_GOOGLEMAP;
				DPVariables.TABTEXT_SIZE_CHOICE = DPVariables.TABTEXT_SIZE_VZW;
				break;
			case DPVariables.FEATURE_MAGNUS :
				DPVariables.THEME_CHOICE = DPVariables.THEME_WHITE;
				DPVariables.TABICON_CHOICE = DPVariables.TABICON_VISIBLE;
				DPVariables.LWFILTER_CHOICE = DPVariables.LWFILTER_NONE;
				break;
			case DPVariables.FEATURE_MARUKO :
				DPVariables.THEME_CHOICE = DPVariables.THEME_WHITE;
				DPVariables.TABICON_CHOICE = DPVariables.TABICON_VISIBLE;
				DPVariables.LWFILTER_CHOICE = DPVariables.LWFILTER_GOOGLEMAP;
				break;
			case DPVariables.FEATURE_EF63 :
			case DPVariables.FEATURE_EF65S :
				DPVariables.THEME_CHOICE = DPVariables.THEME_WHITE;
				DPVariables.LWFILTER_CHOICE = DPVariables.LWFILTER_GOOGLEMAP;
				DPVariables.PATTERN_WALLPAPER_CHOICE = DPVariables.PATTERN_WALLPAPER_ENABLE;
				DPVariables.DISPLAY_NOCONTENTS_CHOICE = DPVariables.DISPLAY_NOCONTENTS_ICON_ENABLE;
				
				// Only EF63 and EF65S set these flags. HIDE_GALLERYTAB_WHEN_GALLERYSECRETED makes
				// onCreate wait for the secret-package query before building tabs.
				// HIDE_LIVETAB_WHEN_HOMEANDLOCK drops the live wallpaper tab when the popup
				// selection is HOME_LOCK_SCREEN_IMAGE.
				DPVariables.EXTENSION_ENTER_GALLERY_GATE = true;
				DPVariables.DIRECT_SET_DEFAULTWALLPAPER = true;
				DPVariables.BACKGROUND_COLOR_CHOICE_EF63 = true;
				DPVariables.DEFWALL_USE_LONGTHUMB = true;
				
				DPVariables.HIDE_GALLERYTAB_WHEN_GALLERYSECRETED = true;
				DPVariables.HIDE_LIVETAB_WHEN_HOMEANDLOCK = true;
				break;
    	}
    	
    }
    
    /**
     * Needs mContext to be set first, because it reads dimension resources. Both grid spacings are
     * float dimensions cast to int, which truncates; for example 7.5 px becomes 7.
     */
    private void initVariables() {
    	    mLastIndex = 0;
    	    DPVariables.ACTION_RETURN_CODE = DPVariables.ACTION_NONE;
    	    DPVariables.DEFWALL_SEL_IDX = -1;
    	    
    		PatternConst.PATTERN_THUMB_WIDTH = mContext.getResources().getDimensionPixelOffset(R.dimen.pattern_imagewidth);
    		PatternConst.PATTERN_THUMB_HEIGHT = mContext.getResources().getDimensionPixelOffset(R.dimen.pattern_imageheight);
    		PatternConst.PATTERN_ENTER_SAVING_PROC = false;
    		PatternConst.mInSelectAll = false;
            
            DPVariables.P_GRID_HOR_SPACE = (int) mContext.getResources().getDimension(R.dimen.value_portrait_thumbnail_list_horizontal_spacing);
            DPVariables.L_GRID_HOR_SPACE = (int) mContext.getResources().getDimension(R.dimen.value_landscape_thumbnail_list_horizontal_spacing);
    }

    /**
     * Queries SECRET_APPS_URI with no projection, selection or sort order, tagged with token
     * QUERY_SECRET_PACKAGES so that onQueryComplete can recognize it; it does nothing when no
     * handler exists.
     */
    private void startSecretQuery() {
        Uri uriSecret = Uri.parse(DPVariables.SECRET_APPS_URI);
        if (mSecretQueryHandler != null) {
        	mSecretQueryHandler.startQuery(DPVariables.QUERY_SECRET_PACKAGES, null, uriSecret, null, null, null, null);
        }
    }
    
    /**
     * The pending operation for the token is cancelled before the reference is dropped, so a query
     * from an earlier handler that has not yet run is discarded.
     */
    private void stopSecretAppQueryHandler() {
    	if(mSecretQueryHandler != null) {
    		mSecretQueryHandler.cancelOperation(DPVariables.QUERY_SECRET_PACKAGES);
    		mSecretQueryHandler = null;
        }
    }
    
    /**
     * GALLERY_HIDE is cleared first, so the gallery tab is shown unless the new query's result
     * sets it again.
     */
    void startQueryGalleryHideOrShow(Context context) {
		DPVariables.GALLERY_HIDE = false;
		stopSecretAppQueryHandler();
		mSecretQueryHandler = new QuerySecretHandler(context);
		startSecretQuery();
    }
    
    /**
     * Created in onCreate, so its onQueryComplete runs on the main thread's looper, and it is what
     * calls initViews in the deferred path.
     */
    private final class QuerySecretHandler extends AsyncQueryHandler {

		public QuerySecretHandler(Context context) {
			super(context.getContentResolver());
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			boolean gallerySecreted = false;
			switch(token) {
			case DPVariables.QUERY_SECRET_PACKAGES :
				// Reads column 0 of each row into an array sized by the row count and stops after
				// that many rows. gallerySecreted becomes true when any package name contains
				// PKG_NAME_GALLERY as a substring.
				if (cursor != null) {
                    int size = cursor.getCount();
                    String[] secretAppsPackages = new String[size];
                    
                    DPVariables.GALLERY_HIDE = false;
                    int count = 0;
                    if(cursor.moveToFirst()) {
                    	do {
                    		secretAppsPackages[count] = cursor.getString(0);
                    		if (cursor.getString(0).contains(DPVariables.PKG_NAME_GALLERY)) {
                    			DSUtil.showDebugInfo("find secreted gallery ");
                    			gallerySecreted = true;
                    		}
                    		count++;
                        } while ((count < size) && cursor.moveToNext());
                    }
                    cursor.close();
                } else {
                	// Without an answer nothing is hidden.
                	initViews();
                	return;
                }
				break;
			default :
				break;
			}
			
			cursor.close();
			// The gallery tab is hidden only when this system property reads 0 (also the value
			// when it is absent) and a matching package was found; in every other case
			// GALLERY_HIDE stays false.
			int isSecretMode = SystemProperties.getInt("persist.sky.kg.secretmode",0);
			if (isSecretMode == 0 && gallerySecreted){
				DPVariables.GALLERY_HIDE = true;
			}
			// A token other than QUERY_SECRET_PACKAGES also reaches here through the default
			// branch, so tabs are still built.
			initViews();
		}
    }
    
    /**
     * Adds up to five tabs in a fixed order: default wallpaper (or all-apps), pattern, live
     * wallpaper, gallery, download. Each tab gets a freshly inflated indicator with the same
     * styling. With a default launch, a popup selection other than HOME_LOCK_SCREEN_IMAGE, pattern
     * enabled and the gallery not hidden, all five appear. A simple-home launch gets only the
     * wallpaper and gallery tabs, and the tab strip is hidden.
     */
    private void initViews() {
		// Fixed to true, so the 5 dp padding and the single-line marquee titles apply to every
		// tab.
		boolean islandscape = true;
		// The array order differs from the tab order. These strings also become the tab tags,
		// which getCurrentTabTitle returns and onPrepareOptionsMenu compares with the pattern
		// title.
		String mTabName[] = { getString(R.string.tab_title_wallpaper), getString(R.string.tab_title_livewallpaper),
				getString(R.string.tab_title_gallery), getString(R.string.tab_title_pattern), getString(R.string.tab_title_download) };
		LinearLayout tabview;
		
		int paddingSize = ThumbnailListViewUtil.ConvertDipToPixel(this, 20);
		if (islandscape) {
			paddingSize = ThumbnailListViewUtil.ConvertDipToPixel(this, 5);
		}
		
		
		// getIdentifier returns 0 when the platform has no drawable by that name, and every use
		// below checks for 0 and otherwise leaves the default background.
		int pt_tab_indicator_id = Resources.getSystem().getIdentifier("pt_tab_indicator_holo", "drawable", "android");
		int pt_ef63_background_id = Resources.getSystem().getIdentifier("pt_ab_transparent_light_holo", "drawable", "android");

		
		
			// On the KitKat build with EF63 or EF65S, the light variant of the indicator replaces
			// the default one.
			if(DPVariables.SDK_VER_CHOISE == Build.VERSION_CODES.KITKAT){
			if (DPVariables.FEATURE_CHOICE == DPVariables.FEATURE_EF63 || DPVariables.FEATURE_CHOICE == DPVariables.FEATURE_EF65S) {
					pt_tab_indicator_id = Resources.getSystem().getIdentifier("pt_tab_indicator_holo_light", "drawable", "android");
			}
		}
		
		// Relies on onCreate having already assigned mTabScroll, which is why onCreate calls
		// initViews only after findViewById.
		if(DPVariables.FEATURE_CHOICE == DPVariables.FEATURE_EF52) {
			mTabScroll.setBackgroundResource(R.drawable.blue_tab_background);
		} else if (DPVariables.FEATURE_CHOICE == DPVariables.FEATURE_EF56) {
			if(pt_ef63_background_id != 0) {
				mTabScroll.setBackgroundResource(pt_ef63_background_id);
			}
		}
		
		ColorStateList colorStateList = mContext.getResources().getColorStateList(R.color.ef63_tab_text_selector);
		
		tabview = (LinearLayout) mLayoutInflater.inflate(R.layout.vertical_tab_widget_indicator, null, false);
		if(pt_tab_indicator_id != 0) {
			tabview.setBackgroundResource(pt_tab_indicator_id);
		}
		tabview.setPadding(paddingSize, 0, paddingSize, 0);
		TextView icon = (TextView) tabview.findViewById(R.id.group_folder_image);
		icon.setBackgroundResource(R.drawable.tab_selector_defwall);
		TextView tv = (TextView) tabview.findViewById(R.id.group_title);
		if (islandscape == true) {
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tv.setMarqueeRepeatLimit(10);
		}
		tv.setText(mTabName[0]);
		if(colorStateList != null) {
			tv.setTextColor(colorStateList);
		}
		
		if(DPVariables.TABICON_CHOICE == DPVariables.TABICON_HIDE) {
			icon.setVisibility(View.GONE);
		}
		if(DPVariables.TABTEXT_SIZE_CHOICE == DPVariables.TABTEXT_SIZE_VZW) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}
		
		// Launches from all apps open AllappsSupport in the first tab; every other launch opens
		// DefaultWallFragment there.
		if (DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_ALLAPPS)
			mTabsAdapter.addTab(mTabHost.newTabSpec(mTabName[0]).setIndicator(tabview), AllappsSupport.class, null);
		else
			mTabsAdapter.addTab(mTabHost.newTabSpec(mTabName[0]).setIndicator(tabview), DefaultWallSupport.DefaultWallFragment.class, null);

		if(DPVariables.PATTERN_WALLPAPER_CHOICE == DPVariables.PATTERN_WALLPAPER_ENABLE ) {
			
			if (DPVariables.LAUNCH_CHOICE != DPVariables.LAUNCH_BY_SIMPLEHOME) {
				tabview = (LinearLayout) mLayoutInflater.inflate(R.layout.vertical_tab_widget_indicator, null, false);
				if(pt_tab_indicator_id != 0) {
					tabview.setBackgroundResource(pt_tab_indicator_id);
				}
				tabview.setPadding(paddingSize, 0, paddingSize, 0);
				icon = (TextView) tabview.findViewById(R.id.group_folder_image);
				icon.setBackgroundResource(R.drawable.tab_selector_pattern);
				tv = (TextView) tabview.findViewById(R.id.group_title);
				if (islandscape == true) {
					tv.setSingleLine();
					tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					tv.setMarqueeRepeatLimit(10);
				}
				tv.setText(mTabName[3]);
				if(colorStateList != null) {
					tv.setTextColor(colorStateList);
				}
				
				if(DPVariables.TABICON_CHOICE == DPVariables.TABICON_HIDE) {
					icon.setVisibility(View.GONE);
				}
				if(DPVariables.TABTEXT_SIZE_CHOICE == DPVariables.TABTEXT_SIZE_VZW) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				}
				
				mTabsAdapter.addTab(mTabHost.newTabSpec(mTabName[3]).setIndicator(tabview), PatternSupport.class, null);
			}
		}
		
		// The live wallpaper tab needs a default launch and is skipped only when the popup
		// selection is HOME_LOCK_SCREEN_IMAGE and HIDE_LIVETAB_WHEN_HOMEANDLOCK is set.
		if(DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_DEFAULT && !(DPVariables.MODE_CALLBY_POPUP_DALG == DPVariables.HOME_LOCK_SCREEN_IMAGE && DPVariables.HIDE_LIVETAB_WHEN_HOMEANDLOCK)) {
			tabview = (LinearLayout) mLayoutInflater.inflate(R.layout.vertical_tab_widget_indicator, null, false);
			if(pt_tab_indicator_id != 0) {
				tabview.setBackgroundResource(pt_tab_indicator_id);
			}
			tabview.setPadding(paddingSize, 0, paddingSize, 0);
			icon = (TextView) tabview.findViewById(R.id.group_folder_image);
			icon.setBackgroundResource(R.drawable.tab_selector_livewall);
			tv = (TextView) tabview.findViewById(R.id.group_title);
			if (islandscape == true) {
				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				tv.setMarqueeRepeatLimit(10);
			}
			tv.setText(mTabName[1]);
			if(colorStateList != null) {
				tv.setTextColor(colorStateList);
			}
			
			if(DPVariables.TABICON_CHOICE == DPVariables.TABICON_HIDE) {
				icon.setVisibility(View.GONE);
			}
			if(DPVariables.TABTEXT_SIZE_CHOICE == DPVariables.TABTEXT_SIZE_VZW) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}
			
			mTabsAdapter.addTab(mTabHost.newTabSpec(mTabName[1]).setIndicator(tabview), LiveWallpaperSupport.LiveWallFragment.class, null);
		}
		
		if (!DPVariables.GALLERY_HIDE) {
			tabview = (LinearLayout) mLayoutInflater.inflate(R.layout.vertical_tab_widget_indicator, null, false);
			if(pt_tab_indicator_id != 0) {
				tabview.setBackgroundResource(pt_tab_indicator_id);
			}
			tabview.setPadding(paddingSize, 0, paddingSize, 0);
			icon = (TextView) tabview.findViewById(R.id.group_folder_image);
			icon.setBackgroundResource(R.drawable.tab_selector_gallery);
			tv = (TextView) tabview.findViewById(R.id.group_title);
			if (islandscape == true) {
				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				tv.setMarqueeRepeatLimit(10);
			}
			tv.setText(mTabName[2]);
			if(colorStateList != null) {
				tv.setTextColor(colorStateList);
			}
			
			if(DPVariables.TABICON_CHOICE == DPVariables.TABICON_HIDE) {
				icon.setVisibility(View.GONE);
			}
			if(DPVariables.TABTEXT_SIZE_CHOICE == DPVariables.TABTEXT_SIZE_VZW) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}
			
			// Chooses between the gallery and no-gallery fragment by a synchronous MediaStore
			// query on this thread; a count of 0 shows the no-gallery fragment.
			if (populateGalleryCount() > 0) {
				mTabsAdapter.addTab(mTabHost.newTabSpec(mTabName[2]).setIndicator(tabview), GallerySupport.GalleryFragment.class, null);
			} else {
				mTabsAdapter.addTab(mTabHost.newTabSpec(mTabName[2]).setIndicator(tabview), GallerySupport.NoGalleryFragment.class, null);
			}
		}
		// Unlike the live tab, the download tab is left out for HOME_LOCK_SCREEN_IMAGE whatever
		// the flags say.
		if (DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_DEFAULT
				&& !(DPVariables.MODE_CALLBY_POPUP_DALG == DPVariables.HOME_LOCK_SCREEN_IMAGE )) {
			tabview = (LinearLayout) mLayoutInflater.inflate(R.layout.vertical_tab_widget_indicator, null, false);
			if(pt_tab_indicator_id != 0) {
				tabview.setBackgroundResource(pt_tab_indicator_id);
			}
			tabview.setPadding(paddingSize, 0, paddingSize, 0);
			icon = (TextView) tabview.findViewById(R.id.group_folder_image);
			icon.setBackgroundResource(R.drawable.tab_selector_download);
			tv = (TextView) tabview.findViewById(R.id.group_title);
			if (islandscape == true) {
				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				tv.setMarqueeRepeatLimit(10);
			}
			tv.setText(mTabName[4]);
			if(colorStateList != null) {
				tv.setTextColor(colorStateList);
			}
			
			if(DPVariables.TABICON_CHOICE == DPVariables.TABICON_HIDE) {
				icon.setVisibility(View.GONE);
			}
			if(DPVariables.TABTEXT_SIZE_CHOICE == DPVariables.TABTEXT_SIZE_VZW) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}
			
			// A count of 0 download apps, after leaving out the built-in default wallpaper
			// activities, shows the no-download fragment instead.
			if( populateWallpaperTypes() > 0) {
				mTabsAdapter.addTab(mTabHost.newTabSpec(mTabName[4]).setIndicator(tabview), DownloadWallpaperSupport.DownloadWallFragment.class, null);
			} else {
				mTabsAdapter.addTab(mTabHost.newTabSpec(mTabName[4]).setIndicator(tabview), DownloadWallpaperSupport.NoDownloadFragment.class, null);
			}
		}
		
		// The strip is hidden under exactly the opposite condition to the one that adds the
		// download tab, so it appears only when that tab exists. The pages stay in the pager
		// either way.
		if (DPVariables.LAUNCH_CHOICE != DPVariables.LAUNCH_DEFAULT
				|| DPVariables.MODE_CALLBY_POPUP_DALG == DPVariables.HOME_LOCK_SCREEN_IMAGE) {
			mTabScroll.setVisibility(View.GONE);
		}
		
		// Registered after all tabs exist, because the fling handlers bound the index with
		// getCount.
		setRearTouchCallBack();
    }
    
    /**
     * applyTransformation is empty, so attaching this animation changes nothing on screen;
     * onConfigurationChanged uses it only for its end callback.
     */
    class DummyAni extends Animation {
		protected void applyTransformation(float interpolatedTime, Transformation t) {}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initVariables, which reads resources through it.
        mContext = this;
        
        initVariables();
        
        PatternUtil.copyDefaultFiles(this);
        
        assingChoices();
        // assingChoices and processIntent both run before setTheme and setContentView, because the
        // theme and the tab layout depend on their results.
        processIntent();
        
        mLayoutInflater = LayoutInflater.from(mContext);
        
        if(DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_ALLAPPS) {
            // setTheme takes effect here because it comes before setContentView inflates any
            // views.
            setTheme(R.style.AllAppsTheme);
        }
        setContentView(R.layout.mainpage_simplehome);
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        // setup() is required before tabs can be added to a TabHost found by id outside a
        // TabActivity.
        mTabHost.setup();

        mViewPager = (ViewPager)findViewById(R.id.pager);
        mTabScroll = (HorizontalScrollView)findViewById(R.id.tabscroll);
        if(DPVariables.BACKTOUCH_CHOICE == DPVariables.BACKTOUCH_ENABLE){
        	try {
	        	// A NoSuchMethodError is caught, so on a framework without this method the call is
	        	// skipped and creation continues.
	        	mTabScroll.setDisableRearTouchEvent(true);
	        } catch (NoSuchMethodError e) {
	        	
	        }
        }
        
        // The adapter must exist before initViews, which adds every tab through it.
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        if (DPVariables.HIDE_GALLERYTAB_WHEN_GALLERYSECRETED) {
			startQueryGalleryHideOrShow(this);
    	} else {
    		initViews();
    	}

        if (savedInstanceState != null) {
            // Restores the tab saved under the key "tab" by onSaveInstanceState.
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	boolean result = false;

    	// The menu is inflated whichever tab is current; onPrepareOptionsMenu shows its item on the
    	// pattern tab only.
    	if(DPVariables.PATTERN_WALLPAPER_CHOICE != DPVariables.PATTERN_WALLPAPER_DISABLE) {
    		MenuInflater inflater = getMenuInflater();
    		inflater.inflate(R.menu.menu, menu);
    		result = true;
    	}
        
    	// Returning false shows no menu, which is the case whenever pattern wallpaper is disabled.
    	return result;
    }
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		
    	if(DPVariables.PATTERN_WALLPAPER_CHOICE != DPVariables.PATTERN_WALLPAPER_DISABLE) {
        	if (menu != null) {
        		if(mTabsAdapter != null) {
        			String currentTabTitle = mTabsAdapter.getCurrentTabTitle();
        			// The delete-mode item is visible only on the pattern tab and only when more
        			// thumbnails exist than the defaults. For example, if the default count were
        			// 8, a ninth thumbnail would reveal it.
        			if(currentTabTitle.equals(getString(R.string.tab_title_pattern))
        					&& PatternConst.PATTERN_CURRENT_THUMB_COUNT > PatternConst.PATTERN_IMAGE_DEFAULT_COUNT){
						menu.findItem(R.id.menu_delete_mode).setVisible(true);
					} else {
						menu.findItem(R.id.menu_delete_mode).setVisible(false);
        			}
        		}
        		result = true;
    		}
    	}
    	
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
    	if(DPVariables.PATTERN_WALLPAPER_CHOICE != DPVariables.PATTERN_WALLPAPER_DISABLE) {
        	switch (item.getItemId()) {
        	case R.id.menu_delete_mode :
        		// Delete mode is requested by broadcasting ACTION_PATTERN_ENTER_THUMB_EDIT rather
        		// than by a direct call.
        		Intent intent = new Intent(PatternConst.ACTION_PATTERN_ENTER_THUMB_EDIT);
        		sendBroadcast(intent);
        		
                result = true;
                break;
        	}
    	}
    	
		return result;
	}
	
    /**
     * Returns the number of rows among external images, or 0 when the query returns null.
     */
    private int populateGalleryCount() {
    	ContentResolver resolver = mContext.getContentResolver();
    	int result = 0;
    	Cursor cursor = resolver.query(
        		MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        		null,
        		null,
        		null,
        		null);
    	    		
        if(cursor == null) {
        	return 0;
        }
        
		cursor.moveToFirst();
		
		result = cursor.getCount();
        cursor.close();
    	return result;
    }
    
    /**
     * Each resolved activity adds 1, and one whose class name appears in mDefaultWallpaperName
     * first subtracts 1, for a net 0. For example, three activities of which one has a default
     * name give 2.
     */
    private int populateWallpaperTypes() {
    	List<ResolveInfo> rList = null;
        int result = 0, length = 0;

        Intent intent = DSUtil.getDownAppIntent();
        rList = getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        // count download apps, leaving out the built-in default wallpaper activities
        for(ResolveInfo info : rList) {
        	length = DPVariables.mDefaultWallpaperName.length;
        	for(int i = 0; i < length; i++) {
        		if(DPVariables.mDefaultWallpaperName[i].equals(info.activityInfo.name)) {
            		result--;
            		break;
            	}
        	}
        	result++;
        }
        
        return result;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current tab by its tag, which onCreate uses to restore the selection.
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }
    
    
    /**
     * The same index identifies an entry in mTabs, a tab in the TabHost and a page in the
     * ViewPager, because addTab appends to both lists in one call.
     */
    public static class TabsAdapter extends FragmentPagerAdapter
            implements TabHost.OnTabChangeListener,ViewPager.OnPageChangeListener {
    	private static final boolean DEBUG = true;
    	
        private final Context mContext;
        private final TabHost mTabHost;
        private final ViewPager mViewPager;
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
  
        static final class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;
  
            TabInfo(String _tag, Class<?> _class, Bundle _args) {
            		
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }
  
        /**
         * TabHost needs content for every tab, but the real content lives in the ViewPager, so
         * each tab gets an empty view with no minimum size.
         */
        static class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;
  
            public DummyTabFactory(Context context) {
                mContext = context;
            }
            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }
  
        /**
         * Sets itself as the pager's adapter and as the page listener, and as the TabHost's
         * tab-change listener, so the two stay in step from construction on.
         */
        public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            mTabHost.setOnTabChangedListener(this);
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }
  
        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            tabSpec.setContent(new DummyTabFactory(mContext));
            String tag = tabSpec.getTag();
  
            TabInfo info = new TabInfo(tag, clss, args);
            mTabs.add(info);
            mTabHost.addTab(tabSpec);
            // Notifies the pager so it sees the new page count.
            notifyDataSetChanged();
        }
  
        @Override
        public int getCount() {
            return mTabs.size();
        }
  
        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            // Creates a fresh fragment from the class name and arguments; FragmentPagerAdapter
            // asks for one only when it holds no fragment for that position.
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }
        
        public int getCurrentTabIdx() {
            // Returns the outer class's static mLastIndex, not a field of this adapter.
            return mLastIndex;
        }
        
        public String getCurrentTabTitle() {
        	String retVal = "";
        	TabInfo info;
        	
        	// Returns the empty string when the index is past the end, for example index 0 before
        	// any tab is added.
        	if(mLastIndex >= mTabs.size())
        		return retVal;
        	
        	info = mTabs.get(mLastIndex);
        	
            return info.tag;
        }
        
        @Override
        public void onTabChanged(String tabId) {
            // A tab click moves the pager to the same index; any exception from the pager is
            // ignored.
            int position = mTabHost.getCurrentTab();
            try {
            	mViewPager.setCurrentItem(position);
            }catch (Exception e) {
            }
        }
  
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
  
        @Override
        public void onPageSelected(int position) {
            TabWidget widget = mTabHost.getTabWidget();
            int oldFocusability = widget.getDescendantFocusability();
            // Blocks descendant focus while switching, so changing the tab does not move focus
            // into the tab widget; the previous setting is restored right after.
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mTabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFocusability);
            setCurrentTabCenter();
            mLastIndex = position;
        }
        
        /**
         * Scrolls by the distance from the scroller's center to the selected tab's center. For
         * example, a width of 720 gives a center of 360; a tab with screen left 600 and width 200
         * has its center at 700, so the scroll is 340 px to the right. A negative result scrolls
         * left.
         */
        public void setCurrentTabCenter() {
        	int scrollwidth, scrollcenter, selectedtabcenter, position;
        	View curtab;
            int location[] = new int[2];
        	
        	scrollwidth = mTabScroll.getWidth();
            scrollcenter = scrollwidth / 2;
            
            curtab = mTabHost.getCurrentTabView();
            
            curtab.getLocationOnScreen(location);
            //left top point of the tab indicator is location[0], location[1]
            selectedtabcenter = location[0] + (curtab.getWidth() / 2);
            position = selectedtabcenter - scrollcenter;
            mTabScroll.smoothScrollBy(position, 0);
        }
  
        @Override
        public void onPageScrollStateChanged(int state) {}
    }
    
}
