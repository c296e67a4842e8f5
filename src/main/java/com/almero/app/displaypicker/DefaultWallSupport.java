/*
 * Hosts a fragment that lists the default wallpapers in a ThumbnailListView and handles the user's
 * pick. The fragment's grid and adapter are static fields shared by every instance, and
 * DPVariables.DEF_CREATE_DESTROY_COUNT tracks live instances so that only the last onDestroy frees
 * them. A click stores the position in DEFWALL_SEL_IDX and then branches on LAUNCH_CHOICE. Simple
 * home sends a broadcast and finishes. Setting sets an activity result, may also broadcast, and
 * finishes. Every other mode starts the wallpaper chooser for a result, and onActivityResult then
 * publishes the final index the same way and finishes.
 */
package com.almero.app.displaypicker;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.displaypicker.thumbnail.ThumbnailListView;
import com.almero.app.displaypicker.thumbnail.ThumbnailListViewGroup;
import com.almero.app.displaypicker.thumbnail.ThumbnailListViewListener;

public class DefaultWallSupport extends FragmentActivity {
    private static final String LOG_TAG = "DefaultWallSupport";
    private static final boolean SHOW_LOG = false;
    /**
     * Request code for the chooser; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_PREVIEW = 100;
    /**
     * Package and class of the chooser started by startWallpaperChooser.
     */
    static final String PACKAGE_NAME_INTENT = "com.almero.wallpaperchooser";
    static final String CLASS_NAME_INTENT = "com.almero.wallpaperchooser.WallpaperChooser";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }    
    
    /**
     * Public and static, so the framework can create it again without an outer activity instance.
     */
    public static class DefaultWallFragment extends Fragment implements ThumbnailListViewListener{
        private Handler mHandler;	   
        /**
         * Static, so all instances share one grid and one adapter. Each onCreateView replaces the
         * grid, and each onCreate replaces the adapter.
         */
        private static ThumbnailListView mGridView = null;
        private static DefaultWallpaperThumbnailLV_Adapter mAdapter;
                        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            // Paired with the decrement in onDestroy, which frees the shared views only when it
            // finds the count at 1 or less.
            DPVariables.DEF_CREATE_DESTROY_COUNT++;
            mAdapter = new DefaultWallpaperThumbnailLV_Adapter(getActivity());             
        }
        
        private void InitThumbnailListViews(DefaultWallpaperThumbnailLV_Adapter Adapter)
        {
            // Gives the adapter the view ids for each item's background, image and text.
            Adapter.setThumbnailListViews(R.id.ImageBG, R.id.ImageItem, R.id.ImageTextItem);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {             
            View gridview = inflater.inflate(R.layout.default_wallpaper_layout, container,false);                        
            mGridView = (ThumbnailListView)gridview.findViewById(R.id.ThumbnailListView);             
            // Theme and background colour are applied before any adapter is attached.
            if(DPVariables.THEME_CHOICE == DPVariables.THEME_BLACK) mGridView.setTheme(ThumbnailListView.THEME_BLACK);
            if(DPVariables.BACKGROUND_COLOR_CHOICE_EF63) mGridView.setBackgroundColor(0xFFF5F5F5);            
            mGridView.setViewTitleMode(false);
            mGridView.setLandscapeMode(false);
            mGridView.setViewType(ThumbnailListView.VIEW_TYPE_THUMBNAIL_LIST);
            // The adapter is attached only when it has items, so an empty or null adapter leaves
            // the grid without one.
            if(mAdapter!=null && mAdapter.getCount()>0){                 
                mAdapter.setView(mGridView);
                // Passes this fragment, which is the ThumbnailListViewListener, to the adapter as
                // its callback.
                mAdapter.SetNotifyCallback(this);                
                InitThumbnailListViews(mAdapter);
                mAdapter.setListViewMode(ThumbnailListViewGroup.VIEW_MODE_NON_CHECK, false);               
                mGridView.setAdapter(mAdapter);
            }
            
            // Spacing starts from the current orientation; later rotations are handled in
            // onConfigurationChanged.
            boolean isLandscape = PatternUtil.isLandscape(getActivity());
            setGridviewPadding(isLandscape);
            
            return gridview;
        } 
        
        @Override
        public boolean onItemClickEvent(int iGroupPosition, Object pParam) {                
            if(mGridView!=null) mGridView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            
            // The position is stored before branching, so every path below reads it from
            // DEFWALL_SEL_IDX.
            DPVariables.DEFWALL_SEL_IDX = iGroupPosition;  
           
            if(DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_SIMPLEHOME) {
                
                // The simple home path broadcasts the index under SELECTED_DEFAULT_IMAGE_IDX and
                // finishes without setting a result.
                Intent intent = new Intent(DPVariables.ACTION_SIMPLEHOME_BG_CHANGED);
                intent.putExtra("SELECTED_DEFAULT_IMAGE_IDX", iGroupPosition);
                getActivity().sendBroadcast(intent);
                getActivity().finish();                
            } else if(DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_SETTING) {      
                
                // The setting path returns the index directly, without opening the chooser.
                DPVariables.ACTION_RETURN_CODE = DPVariables.ACTION_DEFAULTWALL_SELECTED;
                Intent dt  = new Intent();
                dt.setAction(DPVariables.ACTION_RETURN_CODE);
                
                if(DPVariables.ACTION_RETURN_CODE.equals(DPVariables.ACTION_DEFAULTWALL_SELECTED)) {
                    dt.putExtra("DEFWALL_SEL_IDX", DPVariables.DEFWALL_SEL_IDX);
                }                    
                // The result must be set before finish() for the calling activity to receive it.
                getActivity().setResult(RESULT_OK, dt);
                // When the flag is set, the index is broadcast as well as returned, with the same
                // extras that onActivityResult uses.
                if(DPVariables.CHANGE_SETTING_RULE_TO_BROADCAST) {
                    Intent intent = new Intent(DPVariables.ACTION_DEFAULTWALL_SELECTED);
                    intent.putExtra(DPVariables.SELECTED_MENU, DPVariables.MODE_CALLBY_POPUP_DALG);
                    intent.putExtra("DEFWALL_SEL_IDX", DPVariables.DEFWALL_SEL_IDX);
                    getActivity().sendBroadcast(intent);
                }

                getActivity().finish();
            } else {                

                // Default, all apps and smart cover launches go through the chooser. The grid is
                // redrawn so it reflects the new state.
                startWallpaperChooser(iGroupPosition);
                if(mGridView!=null) mGridView.invalidateViews();
            }                
 
            return true;
        }
        
        /**
         * Builds one of three explicit intents, each carrying the position under the same extra
         * key. Smart cover targets the chooser class and then has its action replaced by
         * ACTION_CALLBY_SMCOVER. Otherwise the intent targets either the chooser with
         * ACTION_SET_WALLPAPER or, when DIRECT_SET_DEFAULTWALLPAPER is set, the DirectAssign
         * class.
         */
        private void startWallpaperChooser(int position) {            
            Intent intent = null;

            if(DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_SMCOVER){
                intent = new Intent(Intent.ACTION_SET_WALLPAPER);
                intent.setClassName(PACKAGE_NAME_INTENT, CLASS_NAME_INTENT);

                intent.putExtra("com.almero.app.DisplayPicker", position);
                intent.setAction(DPVariables.ACTION_CALLBY_SMCOVER);                
            } else {
                if(!DPVariables.DIRECT_SET_DEFAULTWALLPAPER){
                    intent = new Intent(Intent.ACTION_SET_WALLPAPER);
                    intent.setClassName(PACKAGE_NAME_INTENT, CLASS_NAME_INTENT);

                    intent.putExtra("com.almero.app.DisplayPicker", position);
                }else {
                    intent = new Intent("almero.intent.action.DIRECT_SET_WALLPAPER");
                    intent.setClassName(PACKAGE_NAME_INTENT, "com.almero.wallpaperchooser.DirectAssign");

                    intent.putExtra("com.almero.app.DisplayPicker", position);
                }
            }
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, REQUEST_PREVIEW);
        }
        
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            
            super.onActivityResult(requestCode, resultCode, data);            
            // A cancelled or unrelated result changes nothing, and the activity stays open.
            if(requestCode==REQUEST_PREVIEW && resultCode==RESULT_OK) 
            {
                
                // Without returned data, innerSelectPos and DEFWALL_SEL_IDX keep the clicked
                // position. The smart cover broadcast below uses innerSelectPos.
                int innerSelectPos = DPVariables.DEFWALL_SEL_IDX;

                DPVariables.ACTION_RETURN_CODE = DPVariables.ACTION_DEFAULTWALL_SELECTED;
                Intent dt  = new Intent(); 
                dt.setAction(DPVariables.ACTION_RETURN_CODE);
                if(data != null)
                {
                    Bundle extras = data.getExtras();
                    // The chooser's returned IMAGE_SELECTED_IDX replaces both the local index and
                    // the global one.
                    innerSelectPos = (Integer)extras.get("IMAGE_SELECTED_IDX");
                    DPVariables.DEFWALL_SEL_IDX = innerSelectPos;
                }
                if(DPVariables.ACTION_RETURN_CODE.equals(DPVariables.ACTION_DEFAULTWALL_SELECTED))
                {
                    dt.putExtra("DEFWALL_SEL_IDX", DPVariables.DEFWALL_SEL_IDX);
                }                
                getActivity().setResult(RESULT_OK, dt);

                if(DPVariables.CHANGE_SETTING_RULE_TO_BROADCAST) {
                    Intent intent = new Intent(DPVariables.ACTION_DEFAULTWALL_SELECTED);
                    intent.putExtra(DPVariables.SELECTED_MENU, DPVariables.MODE_CALLBY_POPUP_DALG);
                    intent.putExtra("DEFWALL_SEL_IDX", DPVariables.DEFWALL_SEL_IDX);
                    getActivity().sendBroadcast(intent);            
                } 
                    
                // Smart cover launches get a second broadcast after the general one. It carries
                // innerSelectPos, which always equals DEFWALL_SEL_IDX here.
                if(DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_SMCOVER ){
                	Intent intent = new Intent(DPVariables.ACTION_SMCOVERBG_CHANGED).putExtra("DEFWALL_SEL_IDX", innerSelectPos);
                	getActivity().sendBroadcast(intent);                    
                }         
               
                // Finishes only after the result and broadcasts have been issued.
                getActivity().finish();
                
            }
           
        }

        @Override
        public void finalize() throws Throwable {           
            super.finalize();
        }

        @Override
        public void onResume() {         
            super.onResume();             
        }
        
        /**
         * Applies horizontal item spacing from the landscape or portrait value. It does nothing
         * when no grid exists yet.
         */
        private void setGridviewPadding(boolean isLandscape) {
            if(mGridView != null)
            {
                if(isLandscape)
                    mGridView.setHorizontalSpacing(DPVariables.L_GRID_HOR_SPACE);
                else
                    mGridView.setHorizontalSpacing(DPVariables.P_GRID_HOR_SPACE);
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // Any orientation other than portrait, including undefined, gets the landscape
            // spacing.
            if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT)
            {
                setGridviewPadding(true);                    
            } else{
                    setGridviewPadding(false);
            }
        }

        @Override
        public void onDestroy() {
            // Any exception during teardown is caught and ignored, so destruction always
            // completes.
            try {
                super.onDestroy();
                
                // While other instances exist, the shared static views are kept and the counter is
                // decremented. Example: 3 becomes 2, then 1, and the next destroy clears the views
                // and ends at 0.
                if(DPVariables.DEF_CREATE_DESTROY_COUNT > 1) {
                    DPVariables.DEF_CREATE_DESTROY_COUNT--;
                    return;
                }
                // The last live instance clears the shared grid and adapter and sets them to null,
                // so a fragment created later builds fresh ones.
                if(mGridView != null) {
                    mGridView.clearAll();                
                    mGridView = null;
                }
                
                if(mAdapter != null) {           
                    mAdapter.clearAll();               
                    mAdapter = null;
                }
                
                // Brings the counter down from 1 to 0 after the shared views have been released.
                DPVariables.DEF_CREATE_DESTROY_COUNT--;
            }
            catch(Exception e) {
            }
        }
        
    }
     
    
}
