/*
 * Holds the option constants and the process-wide mutable settings that the picker's screens
 * share. Each group of constants lists the allowed values for one option, and the matching
 * *_CHOICE static field holds the value in effect. Other code reads these fields to decide
 * behaviour: DSUtil.getDownAppIntent and DefaultWallFragment.onItemClickEvent both branch on
 * LAUNCH_CHOICE. The choice fields, the selection index, the return code and the create/destroy
 * counters are plain mutable statics, so every screen in the process reads and writes the same
 * copy. The string constants serve as intent actions and extra keys exchanged with other
 * components.
 */
package com.almero.app.displaypicker;

import android.os.Build;

public class DPVariables {	
    /**
     * Used as an extra key on the default wallpaper broadcast, with MODE_CALLBY_POPUP_DALG as its
     * value.
     */
    static final String SELECTED_MENU = "selected_menu";	
	/**
	*  Theme
	*/	
	public static final int THEME_WHITE = 0;
	public static final int THEME_BLACK = 1;


	/**
	* Launch Constant
	*/
	public static final int LAUNCH_DEFAULT = 0;
	/**
	 * LAUNCH_CHOICE is compared against these values. LAUNCH_DEFAULT makes DSUtil.getDownAppIntent
	 * use ACTION_SET_WALLPAPER. LAUNCH_BY_SIMPLEHOME and LAUNCH_BY_SETTING make a default
	 * wallpaper click finish at once. Every other value opens the wallpaper chooser, and
	 * LAUNCH_BY_SMCOVER also gives that intent the smart cover action.
	 */
	public static final int LAUNCH_BY_ALLAPPS = 1;
	public static final int LAUNCH_BY_SIMPLEHOME = 2;
	public static final int LAUNCH_BY_SETTING = 3;
	public static final int LAUNCH_BY_SMCOVER		= 4;
	

	/**
	* Simple Calling Option
	* SIMPLE_CALLING_GALLERY_ONLY
	* SIMPLE_CALLING_TWOMORE
	* 
	*/
	public static final int SIMPLE_CALLING_GALLERY_ONLY	= 0;
	public static final int SIMPLE_CALLING_TWOMORE 		= 1;


	/**
	* No Contents Icon Option 
	* DISPLAY_NOCONTENTS_ICON_ENABLE	: Display No Contents Icon
	* DISPLAY_NOCONTENTS_ICON_DISABLE	: Do not Display No Contents Icon
	* 
	*/
	public static final int DISPLAY_NOCONTENTS_ICON_ENABLE	= 1;
	/**
	 * In this pair, enable is 1 and disable is 0, while TABICON_VISIBLE below is 0. Compare
	 * against the named constant, not a literal.
	 */
	public static final int DISPLAY_NOCONTENTS_ICON_DISABLE = 0;
	
	/**
	* Gallery Tab Option
	* TABICON_VISIBLE	: Gallery tab icon is shown
	* TABICON_HIDE      : Gallery tab icon is hidden
	* 
	*/
	public static final int TABICON_VISIBLE	= 0;
	public static final int TABICON_HIDE	= 1;	
	
	/**
	* LiveWallpaper Tab Option
	* LWFILTER_NONE			: Do not use filter option
	* LWFILTER_GOOGLEMAP    : Use filter option to show only google map on LiveWallpaper tab 
	* 
	*/	
	public static final int LWFILTER_NONE		= 0;
	public static final int LWFILTER_GOOGLEMAP	= 1;
	
	/**
	* tab text option
	* TABTEXT_SIZE_DEFAULT	 		: Default size of tab text
	* TABTEXT_SIZE_VZW              : Size and position of tab text in case of VZW
	* 
	*/
	public static final int TABTEXT_SIZE_DEFAULT	= 0;
	public static final int TABTEXT_SIZE_VZW		= 1;	
	
	/**
	* Lockscreen Touch Background Feature
	*  
	* 
	*/
	
	public static final int BACKTOUCH_DISABLE		= 0;
	public static final int BACKTOUCH_ENABLE		= 1;	
	

	/**
	* Default Wallpaper Pattern view item Feature
	*  
	* 
	*/
	public static final int PATTERN_WALLPAPER_DISABLE		= 0;
	public static final int PATTERN_WALLPAPER_ENABLE		= 1;
	
	/**
	* Default Target Reference
	*  
	* 
	*/
	public static final int FEATURE_EF45	= 0;
	/**
	 * The values are not contiguous (0 to 5, 16, 18 to 22 and 64 to 67), so they cannot serve as a
	 * dense index or range.
	 */
	public static final int FEATURE_EF44S	= 1;
	public static final int FEATURE_EF48	= 2;
	public static final int FEATURE_EF51	= 3;
	public static final int FEATURE_EF52	= 4;
	public static final int FEATURE_EF56	= 5;
	public static final int FEATURE_EF59	= 64;
	public static final int FEATURE_EF60	= 65;
	public static final int FEATURE_EF63	= 66;
	public static final int FEATURE_EF65S	= 67;
	public static final int FEATURE_STARQ	= 16;	
	public static final int FEATURE_PRESTO	= 18;
	public static final int FEATURE_OSCAR	= 19;
	public static final int FEATURE_PREMIAV	= 20;
	public static final int FEATURE_MAGNUS	= 21;
	public static final int FEATURE_MARUKO	= 22; 
	
	/**
	 * Maximum number of default wallpapers
	 */
	static final int DEF_WALLPAPER_MAX = 30;

	/**
	 * Mutable at run time; FEATURE_EF48 is only the starting value.
	 */
	public static int FEATURE_CHOICE = FEATURE_EF48;
	

	/**
	 * Starting values for each option. Any code in the process may overwrite them, and later reads
	 * see the new value.
	 */
	public static int THEME_CHOICE					= THEME_WHITE;
	public static int TABICON_CHOICE				= TABICON_VISIBLE;
	public static int LAUNCH_CHOICE					= LAUNCH_DEFAULT;
	public static int SIMPLE_CALLING_CHOICE			= SIMPLE_CALLING_TWOMORE;
	public static int DISPLAY_NOCONTENTS_CHOICE		= DISPLAY_NOCONTENTS_ICON_DISABLE;
	public static int LWFILTER_CHOICE				= LWFILTER_NONE;
	public static int TABTEXT_SIZE_CHOICE			= TABTEXT_SIZE_DEFAULT;	
	public static int BACKTOUCH_CHOICE				= BACKTOUCH_DISABLE;
	public static int PATTERN_WALLPAPER_CHOICE		= PATTERN_WALLPAPER_DISABLE;
	
	
	/**
	 * Stays -1 until a default wallpaper item is clicked. onItemClickEvent sets it to the clicked
	 * position, and onActivityResult may replace it with the index the chooser returned.
	 */
	public static int DEFWALL_SEL_IDX 				= -1;	
	/**
	 * Starts equal to ACTION_NONE. The default wallpaper fragment sets it to
	 * ACTION_DEFAULTWALL_SELECTED and uses it as the action of the result intent.
	 */
	public static String ACTION_RETURN_CODE = "ACTION_NONE";	
	/**
	 * Sent under the SELECTED_MENU key in the ACTION_DEFAULTWALL_SELECTED broadcast.
	 */
	public static int MODE_CALLBY_POPUP_DALG	= 0;
	
    public static final String APPS_BG_INDEX	= "DATA_INDEX";
    public static final String APPS_BG_FILE_URL	= "allapps_file_url";
    public static final String APPS_BG_HEIGHT	= "allappsbg_height";
    public static final String APPS_BG_WIDTH	= "allappsbg_width";  
    public static final String APPS_DEFWALL_NUM	= "DATA_DEFWALLNUM";
	
	public static final int NUM_ALLAPPS_WALL	= 3;
    
    public static final String ACTION_NONE = "ACTION_NONE";
    public static final String ACTION_SETTING_CHANGE_WALLPAPER 	= "ACTION_SETTING_CHANGE_WALLPAPER";
    public static final String ACTION_DEFAULTWALL_SELECTED 		= "ACTION_DEFAULTWALL_SELECTED";
    public static final String ACTION_LIVEWALL_SELECTED 		= "ACTION_LIVEWALL_SELECTED";
    public static final String ACTION_IMAGE_CROPPED				= "ACTION_IMAGE_CROPPED";
	public final static String ACTION_APPSBG_CHANGED		= "ACTION_APPSBG_CHANGED";
    public final static String ACTION_SIMPLEHOME_BG			= "ACTION_SIMPLEHOME_BG";
	public final static String ACTION_SIMPLEHOME_BG_CHANGED	= "ACTION_SIMPLEHOME_BG_CHANGED";
    public static final String ACTION_SETTING_BG 		= "ACTION_SETTING_BG";
    public static final String ACTION_SETTING_BG_CHANGED= "ACTION_SETTING_BG_CHANGED";   
    
    public static final String ACTION_CALLBY_ALLAPPS	= "ACTION_CALLBY_ALLAPPS"; 
    
    //Smart cover
    public static final String ACTION_CALLBY_SMCOVER 		= "ACTION_CALLBY_SMCOVER";       
    public static final String ACTION_SMCOVERBG_CHANGED 	= "ACTION_SMCOVERBG_CHANGED";
    
    static final int LOCK_SCREEN_IMAGE			= 103;
    static final int HOME_SCREEN_IMAGE			= 102;
    static final int HOME_LOCK_SCREEN_IMAGE		= 104;
    static final int INTERNAL_IMAGE				= 0;    
	
    public static final String GMS_MAP_PACKAGE_NAME		= "com.google.android.apps.maps";
    public static final String GMS_MAP_CLASS_NAME			= "com.google.googlenav.wallpaper.MapWallpaper";	
    
    /**
     * Live-instance counters per screen. DEF_CREATE_DESTROY_COUNT goes up in
     * DefaultWallFragment.onCreate and down in onDestroy, and the fragment's shared static views
     * are freed only by the onDestroy that finds it at 1 or less.
     */
    public static int GALLERY_CREATE_DESTROY_COUNT	= 0;
	public static int APPS_CREATE_DESTROY_COUNT		= 0;
	public static int DEF_CREATE_DESTROY_COUNT		= 0;
	public static int LIVE_CREATE_DESTROY_COUNT		= 0;	
    public static int DOWN_CREATE_DESTROY_COUNT		= 0; 
    public static int PAT_CREATE_DESTROY_COUNT		= 0;
    
	/**
	 * Horizontal grid spacing for landscape (L_) and portrait (P_). Both stay 0 until set, and
	 * DefaultWallFragment.setGridviewPadding applies them.
	 */
	public static 	int P_GRID_HOR_SPACE  		= 0;
    public static 	int L_GRID_HOR_SPACE  		= 0;
    /**
     * Captured once, when the class is initialised.
     */
    public static 	int SDK_VER_CHOISE 			= Build.VERSION.SDK_INT;

    
    // When set, a default wallpaper selection is also broadcast
    public static boolean CHANGE_SETTING_RULE_TO_BROADCAST = true;
    public static boolean GALLERY_HIDE = false;
        
    public static String PKG_NAME_GALLERY  = "com.android.gallery3d";
    public static boolean EXTENSION_ENTER_GALLERY_GATE = false;
	/**
	 * When true, DefaultWallFragment.startWallpaperChooser sends the DIRECT_SET_WALLPAPER action
	 * to the DirectAssign class instead of opening WallpaperChooser. The smart cover launch
	 * ignores this flag.
	 */
	public static boolean DIRECT_SET_DEFAULTWALLPAPER = false;
	public static boolean DEFWALL_USE_LONGTHUMB = false;
    /**
     * When true, the default wallpaper grid gets a fixed opaque background colour after the theme
     * is applied.
     */
    public static boolean BACKGROUND_COLOR_CHOICE_EF63 = false;
	public static boolean HIDE_GALLERYTAB_WHEN_GALLERYSECRETED = false;
	public static boolean HIDE_LIVETAB_WHEN_HOMEANDLOCK = false;
    
    
    /**
     * Four fully qualified activity class names. The array reference is final, but its elements
     * can still be reassigned.
     */
    public final static String[] mDefaultWallpaperName = 
    { 
    	"com.almero.wallpaper.multiphoto.PhotoDirectSetting",
    	"com.android.wallpaper.livepicker.LiveWallpaperActivity",
    	"com.almero.wallpaperchooser.WallpaperChooser",
    	"com.android.gallery3d.app.Wallpaper"    		
    };

	public static final String SECRET_APPS_URI = "content://com.almero.app.secret.settings/table_secret_apps_settings";		  
	public static final int QUERY_SECRET_PACKAGES		= 1;  
	
	/**
	 * Eleven package names. As with the array above, only the reference is final.
	 */
	public static final String[] SkyLiveWallpaperPakageName =
	{
		"com.almero.wallpaper.multiphoto",
		"com.almero.wallpaper.batterylife",
		"com.motiveflux.batterylife_gl",
		"com.almero.wallpaper.paperart",
		"com.almero.wallpaper.messagepop",
		"com.almero.wallpaper.photomobile",
		"com.almero.wallpaper.weather",
		"com.almero.livewallpaper.weather",
		"com.almero.textriver",
		"com.almero.wallpaper.aquarium3d",
		"com.almero.wallpaper.global"
	};
    	
}
