/*
 * Lists the activities that answer the intent from DSUtil.getDownAppIntent, minus any whose class
 * name appears in DPVariables.mDefaultWallpaperName, and lets the user pick one.
 * DownloadWallFragment builds a static ResolveListAdapter, which every fragment instance shares
 * and which is counted in DPVariables.DOWN_CREATE_DESTROY_COUNT. A tap either starts the chosen
 * activity as is or sends it a crop request sized to FragmentTabsPager.mWidth and mHeight. An OK
 * result from that activity sets the host's result, may broadcast, and finishes the host.
 * NoDownloadFragment is a themed view built from the no-download layout.
 */
package com.almero.app.displaypicker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadWallpaperSupport extends FragmentActivity {
	private final static String LOG_TAG = "DownloadWallpaperSupport";
	private final static boolean DEBUG_MSG = false;
	
	/**
	 * Request code for the activity launched from startWallpaper; onActivityResult ignores results
	 * that carry any other code.
	 */
	private final static int REQUEST_PREVIEW = 100;
	/**
	 * Static, so it outlives a single fragment; it is built only while null, and it is cleared and
	 * nulled in onDestroy.
	 */
	static ResolveListAdapter mAdapter;
	
	public static TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	/**
	 * One row of the list: the resolved activity, its label, an icon that bindView fills in
	 * lazily, an optional second line, and the intent used to start it.
	 */
	public static class DisplayResolveInfo {
		ResolveInfo ri;
		CharSequence displayLabel;
		Drawable displayIcon;
		CharSequence extendedInfo;
		Intent origIntent;
	
	    DisplayResolveInfo(ResolveInfo pri, CharSequence pLabel,
	        CharSequence pInfo, Intent pOrigIntent) {
	        ri = pri;
	        displayLabel = pLabel;
	        extendedInfo = pInfo;
	        origIntent = pOrigIntent;
	    }
	}	

	public static class DownloadWallFragment extends ListFragment  {
		/**
		 * Builds a new shared adapter from the set-wallpaper intent and counts the creation. It
		 * returns the number of entries, which is 0 when every match is on the known-name list.
		 */
		private int findDownloadWallpapers() {
			Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
			intent.setComponent(null);
			
			mAdapter = new ResolveListAdapter(getActivity(), intent);
			DPVariables.DOWN_CREATE_DESTROY_COUNT ++;
			return mAdapter.getCount();
		}			

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The adapter is attached only when it was just built and has at least one entry, so
			// an empty result leaves the list without an adapter.
			if(mAdapter == null) {
				if(findDownloadWallpapers() > 0) {				 
					setListAdapter(mAdapter);
				}				
			}
			setTheme();
		}
		
		@Override
		public void onDestroy() {
			try {
				super.onDestroy();
			
				// The count is clamped before the decrement, so it is never above 1 after a
				// destroy. For example, 3 becomes 1 and then 0, while 2 simply becomes 1.
				if(DPVariables.DOWN_CREATE_DESTROY_COUNT > 2)
					DPVariables.DOWN_CREATE_DESTROY_COUNT = 1;
			
				// Icon views are released and the entry list is dropped, so the next
				// onActivityCreated rebuilds the adapter from a fresh package query.
				if(mAdapter != null){
					mAdapter.clearAll();
					mAdapter = null;
				}
				DPVariables.DOWN_CREATE_DESTROY_COUNT --;
			} catch (Exception e) {}
		}		
		
		private void setTheme() {
			// The white theme uses the fixed color when BACKGROUND_COLOR_CHOICE_EF63 is set and
			// plain white otherwise; every other theme gets black.
			if(DPVariables.THEME_CHOICE == DPVariables.THEME_WHITE) {
				if(DPVariables.BACKGROUND_COLOR_CHOICE_EF63) {
					getListView().setBackgroundColor(0xFFF5F5F5);
				} else {
					getListView().setBackgroundColor(Color.WHITE);
				}		
			}  else {
				getListView().setBackgroundColor(Color.BLACK);
			}
		}
			
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// Haptic feedback needs a view, so it is skipped when none is passed; the launch still
			// happens.
			if(v != null) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			}
			
			startWallpaper(position);
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			if (requestCode == REQUEST_PREVIEW) {
				// Back from preview screen
				if (resultCode == Activity.RESULT_OK) {
					if(DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_ALLAPPS){
						Intent intent = new Intent(DPVariables.ACTION_APPSBG_CHANGED);
						getActivity().sendBroadcast(intent);
					}
					// The shared return code is set first and then used as the action of the
					// result intent handed back to the caller.
					DPVariables.ACTION_RETURN_CODE = DPVariables.ACTION_IMAGE_CROPPED;
					Intent dt = new Intent();
					dt.setAction(DPVariables.ACTION_RETURN_CODE);
					getActivity().setResult(RESULT_OK, dt);
					
					if(DPVariables.CHANGE_SETTING_RULE_TO_BROADCAST) {
						Intent intent = new Intent(DPVariables.ACTION_IMAGE_CROPPED);
						intent.putExtra(DPVariables.SELECTED_MENU, DPVariables.MODE_CALLBY_POPUP_DALG);
						getActivity().sendBroadcast(intent);
					}
					
					getActivity().finish();
				}
			}
		}
		
		private void startWallpaper(int position) {
			// Default launch starts the entry's own activity. intentForPosition returns null once
			// the adapter list has been cleared, and then nothing starts.
			if(DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_DEFAULT) {				
				Intent intent = mAdapter.intentForPosition(position);

				if (intent!=null) {
					startActivityForResult(intent, REQUEST_PREVIEW);
				}
			} else {
				// Any other launch choice asks the entry's activity to pick and crop an image;
				// getResolveInfo returns null after the list has been cleared.
				final DisplayResolveInfo dri = mAdapter.getResolveInfo(position);
				
				if (dri == null) {
					return;
				}
				
				final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				final ActivityInfo ai = dri.ri.activityInfo;
				// Aspect and output both use FragmentTabsPager.mWidth and mHeight, so the crop box
				// ratio matches the saved size. With 1080 and 1920, the crop is 9:16 and the
				// output is 1080 by 1920, written as JPEG to FragmentTabsPager.fileUri.
				intent.setType("image/*")
				.setClassName(ai.applicationInfo.packageName, ai.name)
				.putExtra("crop", "true")
				.putExtra("aspectX", FragmentTabsPager.mWidth)
				.putExtra("aspectY", FragmentTabsPager.mHeight)
				.putExtra("outputX", FragmentTabsPager.mWidth)
				.putExtra("outputY", FragmentTabsPager.mHeight)
				.putExtra("scale", true)
				.putExtra("scaleUpIfNeeded", true)
				.putExtra("noFaceDetection", true)
				.putExtra(MediaStore.EXTRA_OUTPUT, FragmentTabsPager.fileUri)
				.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				
				startActivityForResult(intent, REQUEST_PREVIEW);
			}							
		}
	}

	/**
	 * Entries are fixed at construction and can only be dropped through clearAll.
	 */
	public static class ResolveListAdapter extends BaseAdapter {
		private List<DisplayResolveInfo> mList;
		private final LayoutInflater mInflater;
		private final Intent mIntent;
		private PackageManager mPm;

		private Context mAdapterContext;		
	    /**
	     * Weak references to the icon view of each inflated row, so recycle can clean them up
	     * without keeping the rows alive.
	     */
	    private List<WeakReference<ImageView>> mRecycleList = new ArrayList<WeakReference<ImageView>>();		

		public ResolveListAdapter(Context context, Intent intent) {
			// The stored copy has no component and is the fallback base in intentForPosition for
			// entries that have no intent of their own.
			mIntent = new Intent(intent);
	        mIntent.setComponent(null);
	        mAdapterContext = context;
	        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        		        
	        Intent filterIntent = DSUtil.getDownAppIntent();	        
	        mPm = context.getPackageManager();
		    // The query uses DSUtil.getDownAppIntent, not the passed intent; the passed intent
		    // serves only as the base of each entry's launch intent.
		    List<ResolveInfo> rList = mPm.queryIntentActivities(
		            filterIntent, PackageManager.MATCH_DEFAULT_ONLY);
		    	    
		    mList = new ArrayList<DisplayResolveInfo>();
		    for (ResolveInfo ri: rList) {
		    	boolean findKnownName = false;
		    	// Linear scan of the name list; a match on the activity class name drops this
		    	// entry.
		    	for(int j = 0; j < DPVariables.mDefaultWallpaperName.length; j++) {
		    		if(DPVariables.mDefaultWallpaperName[j].equals(ri.activityInfo.name)){
		    			findKnownName = true;
		    			break;
		    		}
		    	}
		    	
		    	if(!findKnownName) {
		    		// Each kept entry gets its own copy of the passed intent, aimed at this
		    		// activity's package and class.
		    		Intent tmpIntent = new Intent(intent);
		            tmpIntent.setComponent(new ComponentName(
		                    ri.activityInfo.packageName, ri.activityInfo.name));
		            
		            CharSequence displayLabel = ri.loadLabel(mPm);
		            // Falls back to the package name when no label loads.
		            if (displayLabel == null) {
		            	displayLabel = ri.activityInfo.packageName;
		            }
		            
		            // Entries built here carry no extended info and no icon yet; bindView loads
		            // the icon the first time the row is shown.
		            DisplayResolveInfo dri = new DisplayResolveInfo(ri, displayLabel, null, tmpIntent);
		            mList.add(dri);	            
		    	}	            
		    }
		}
		
		public void recycle() {
			// After one run the list is nulled, so later calls return at once.
			if (mRecycleList == null || mRecycleList.size() <= 0)
				return;
			
			Iterator<WeakReference<ImageView>> e = mRecycleList.iterator();
			
			while (e.hasNext()) {
				WeakReference<ImageView> ref = e.next();
				// The reference may already be cleared; its value is then passed as null to
				// DSUtil.cleanUp.
				DSUtil.cleanUp(ref.get());
			}
			
			mRecycleList.clear();
			mRecycleList = null;
		}		
		
		/**
		 * Releases the icon views first, then drops the entries and the package manager; after
		 * this, getCount returns 0.
		 */
		public void clearAll() {
			recycle();
			
			// An empty list is left in place, which still gives a count of 0.
			if(mList != null && mList.size() > 0) {
				mList.clear();
				mList = null;	
			}
			
			if (mPm != null) {
				mPm = null;
			}
		}
		
		DisplayResolveInfo getResolveInfo(int index) {
			return mList != null ? mList.get(index) : null;
		}
	
		/**
		 * Builds a fresh intent on each call, preferring the entry's own intent over the stored
		 * base. It then sets the component from the application package and the activity name.
		 */
		public Intent intentForPosition(int position) {
			if (mList == null) {
				return null;
			}
	
			DisplayResolveInfo dri = mList.get(position);
	
			Intent intent = new Intent(dri.origIntent != null
					? dri.origIntent : mIntent);
			intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			ActivityInfo ai = dri.ri.activityInfo;
			intent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
	
			return intent;
		}
	
		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}
	
		@Override
		public Object getItem(int position) {
			// The position itself serves as both item and id; startWallpaper reads rows through
			// getResolveInfo instead.
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Only newly inflated rows get the theme text color and have their icon registered for
			// recycle; reused rows already have both.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.download_list_entry, parent, false);	
			      if(mAdapterContext != null && view != null) {
				        TextView title1 = (TextView)view.findViewById(R.id.download_title1);
				    	if(DPVariables.THEME_CHOICE == DPVariables.THEME_BLACK)  {
				    		title1.setTextColor(mAdapterContext.getResources().getColorStateList(R.color.list_text_selector_black));
				        } else {
				    	title1.setTextColor(mAdapterContext.getResources().getColor(R.color.list_text_color_n));
				        }
				        
					    ImageView iconView = (ImageView)view.findViewById(R.id.download_icon);
					    WeakReference<ImageView> wr = new WeakReference<ImageView>(iconView);		        
					    mRecycleList.add(wr);
				    }				
				
			} else {
				view = convertView;
			}
			
			bindView(view, mList.get(position));
			
			return view;
		}
	
		/**
		 * Fills one row. The icon is loaded once per entry and cached in displayIcon, so scrolling
		 * does not reload it.
		 */
		private final void bindView(View view, DisplayResolveInfo info) {
			TextView text = (TextView) view.findViewById(R.id.download_title1);
			TextView text2 = (TextView) view.findViewById(R.id.download_title2);
			ImageView icon = (ImageView) view.findViewById(R.id.download_icon);
			text.setText(info.displayLabel);
		
			if (info.extendedInfo != null) {
				text2.setVisibility(View.VISIBLE);
				text2.setText(info.extendedInfo);
			} else {
				text2.setVisibility(View.GONE);
			}
		
			if (info.displayIcon == null) {
				info.displayIcon = info.ri.loadIcon(mPm);
			}		
			icon.setImageDrawable(info.displayIcon);		
		}
	}

	static class ViewHolder {
	    TextView title;
	    ImageView icon;	    
	}	
	
	public static class NoDownloadFragment extends Fragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View gridview = inflater.inflate(R.layout.nodownload_list, container, false);	
			// The EF63 color is applied after the black theme, so when both hold it replaces black
			// as the background while the text stays white.
			if(DPVariables.THEME_CHOICE == DPVariables.THEME_BLACK)  {
				gridview.setBackgroundColor(Color.BLACK);
				TextView text = (TextView)gridview.findViewById(R.id.no_download);
				text.setTextColor(Color.WHITE);
			}
			
			if(DPVariables.BACKGROUND_COLOR_CHOICE_EF63) {
				gridview.setBackgroundColor(0xFFF5F5F5);
			}
			
			// The extra icon text is shown only when DISPLAY_NOCONTENTS_ICON_ENABLE is selected.
			if(DPVariables.DISPLAY_NOCONTENTS_CHOICE == DPVariables.DISPLAY_NOCONTENTS_ICON_ENABLE){
				TextView textIcon = (TextView)gridview.findViewById(R.id.no_icon_download);
				textIcon.setVisibility(View.VISIBLE);
			}
			
			
			return gridview;
		}
		
		@Override
		public void onDestroy() {
			try {
				super.onDestroy();  		
			} catch (Exception e) {}
		}		
	}
}
