/*
 * Shows app background thumbnails in a grid and, when one is tapped, broadcasts the chosen index
 * and the adapter's id_counts, then closes the activity. The adapter and grid view are static, so
 * all instances share them. A counter in DPVariables rises in onCreate and falls in onDestroy, and
 * only the last destroy clears the shared objects. onCreate builds the adapter before onCreateView
 * attaches it, and only if it already has items. Horizontal spacing follows the orientation at
 * creation and on configuration changes.
 */
package com.almero.app.displaypicker;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.displaypicker.thumbnail.ThumbnailListView;
import com.almero.app.displaypicker.thumbnail.ThumbnailListViewGroup;
import com.almero.app.displaypicker.thumbnail.ThumbnailListViewListener;

public class AllappsSupport extends Fragment implements ThumbnailListViewListener
{
	/**
	 * Shared by every instance; each onCreate puts a freshly built adapter in its place.
	 */
	private static AllappsThumbnailLV_Adapter mAdapter;
	private static ThumbnailListView mGridView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Counted so that onDestroy can tell whether other instances still use the shared grid and
		// adapter.
		DPVariables.APPS_CREATE_DESTROY_COUNT++;
		mAdapter = new AllappsThumbnailLV_Adapter(getActivity());
	}	
	
	private void InitThumbnailListViews(AllappsThumbnailLV_Adapter Adapter) {
		// Gives the adapter the three layout ids it uses for the parts of each thumbnail item.
		Adapter.setThumbnailListViews(R.id.ImageBG, R.id.ImageItem, R.id.ImageTextItem);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View gridview = inflater.inflate(R.layout.default_wallpaper_layout, container, false);
		
		mGridView = (ThumbnailListView)gridview.findViewById(R.id.ThumbnailListView);
		if(DPVariables.THEME_CHOICE == DPVariables.THEME_BLACK) {
			mGridView.setTheme(Color.BLACK);
		}
		
		// When this flag is set, the grid gets an opaque light grey background, ARGB 0xFFF5F5F5.
		if(DPVariables.BACKGROUND_COLOR_CHOICE_EF63)
		mGridView.setBackgroundColor(0xFFF5F5F5);

		mGridView.setViewTitleMode(false);
		mGridView.setLandscapeMode(false);
		mGridView.setViewType(ThumbnailListView.VIEW_TYPE_THUMBNAIL_LIST);
		
		// An empty or missing adapter is never attached, so the grid is left with no items.
		if(mAdapter != null && mAdapter.getCount() > 0)
		{	
			mAdapter.setView(mGridView);
			mAdapter.SetNotifyCallback(this);
			InitThumbnailListViews(mAdapter);
			mAdapter.setListViewMode(ThumbnailListViewGroup.VIEW_MODE_NON_CHECK, false);
			mGridView.setAdapter(mAdapter);
		}
		// Sets the spacing for the orientation at creation; onConfigurationChanged keeps it in
		// step afterwards.
		boolean isLandscape = PatternUtil.isLandscape(getActivity());
		setGridviewPadding(isLandscape);
			
		return gridview;
	}
	
	@Override
	public boolean onItemClickEvent(int iGroupPosition, Object pParam) 
	{		
		if(mGridView != null) {
			mGridView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		Intent intent = new Intent(DPVariables.ACTION_APPSBG_CHANGED)
					.putExtra(DPVariables.APPS_BG_INDEX, iGroupPosition)
					.putExtra(DPVariables.APPS_DEFWALL_NUM, mAdapter.id_counts);
		getActivity().sendBroadcast(intent);
		// Finishing right after the broadcast closes the picker as soon as a choice is made.
		getActivity().finish();
		return true;
	}
	
	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void setGridviewPadding(boolean isLandscape) {
		if(mGridView != null)
		{
			if(isLandscape) {
				mGridView.setHorizontalSpacing(DPVariables.L_GRID_HOR_SPACE);
			} else {				
				mGridView.setHorizontalSpacing(DPVariables.P_GRID_HOR_SPACE);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any orientation other than portrait, including an undefined one, gets the landscape
		// spacing.
		if(newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
			setGridviewPadding(true);			
		} else {
			setGridviewPadding(false);
		}
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			// Shared static views are released only when the last instance goes away
			if(DPVariables.APPS_CREATE_DESTROY_COUNT > 1) {
				// With more than one instance counted, this destroy only takes one off the counter
				// and keeps the shared grid and adapter for the instances still alive.
				DPVariables.APPS_CREATE_DESTROY_COUNT--;
			} else {
				// Last instance: clears and drops the shared grid and adapter, then the counter
				// falls, for example from 1 to 0.
				if(mGridView != null) {
					mGridView.clearAll();
					mGridView = null;
				}
				if(mAdapter != null) {
					mAdapter.clearAll();
					mAdapter = null;
				}
				DPVariables.APPS_CREATE_DESTROY_COUNT--;
			}
		} catch(Exception e) {
			
		}
		
	}
	
}
