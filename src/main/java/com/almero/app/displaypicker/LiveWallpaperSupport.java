/*
 * Lists the installed live wallpapers and sends the tapped one to a preview screen, then reports a
 * confirmed pick back to the caller. The adapter asks the package manager for wallpaper services.
 * It moves those from packages in DPVariables.SkyLiveWallpaperPakageName to the front, sorts each
 * block by label, and fills three static parallel lists of intents, infos and thumbnails. The
 * fragment builds the adapter once and indexes those static lists by the clicked position to make
 * the preview intent. On an OK result it sets the activity result, may broadcast, and finishes.
 * Destroying the fragment empties the static lists and cleans up the recorded thumbnail views.
 */
package com.almero.app.displaypicker;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class LiveWallpaperSupport extends FragmentActivity {

	/**
	 * Extra keys put on the preview intent: the wallpaper service intent, the settings activity
	 * name and the package name of the chosen wallpaper.
	 */
	private static final String EXTRA_LIVE_WALLPAPER_INTENT = "android.live_wallpaper.intent";

	private static final String EXTRA_LIVE_WALLPAPER_SETTINGS = "android.live_wallpaper.settings";

	private static final String EXTRA_LIVE_WALLPAPER_PACKAGE = "android.live_wallpaper.package";

	/**
	 * Request code that onActivityResult matches to recognise the preview's reply.
	 */
	private static final int REQUEST_PREVIEW = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static class LiveWallFragment extends ListFragment
	{
		/**
		 * Built once in onActivityCreated and dropped in onDestroy; a null adapter makes clicks do
		 * nothing.
		 */
		LiveWallpapersAdapter mAdapter;
		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			// Shared create/destroy counter; onDestroy clamps it to 1 before decrementing, so
			// after any destroy it is at most 0.
			DPVariables.LIVE_CREATE_DESTROY_COUNT++;

			// The null check stops a repeated onActivityCreated from querying the package manager
			// and decoding thumbnails a second time.
			if (mAdapter == null) {
				mAdapter = new LiveWallpapersAdapter(getActivity());
				setListAdapter(mAdapter);
			}
			setTheme();
		}

		@Override
		public void onDestroy()
		{
			// Any exception here is swallowed, and the steps after the throwing one do not run.
			try
			{
				super.onDestroy();
				
				if(DPVariables.LIVE_CREATE_DESTROY_COUNT > 1)
					DPVariables.LIVE_CREATE_DESTROY_COUNT = 1;
				
				if(mAdapter != null) {
					mAdapter.clearAll();
					mAdapter = null;
				}
				
				DPVariables.LIVE_CREATE_DESTROY_COUNT--;
			}
			catch(Exception e)
			{
			}
		}	
		/**
		 * White theme gives light grey 0xfff5f5f5 when the EF63 background option is set and plain
		 * white otherwise; every other theme gives black.
		 */
		private void setTheme()
		{
			if (DPVariables.THEME_CHOICE == DPVariables.THEME_WHITE)
			{
				if(DPVariables.BACKGROUND_COLOR_CHOICE_EF63)
					getListView().setBackgroundColor(0xfff5f5f5);
				else	
					getListView().setBackgroundColor(Color.WHITE);
			}
			else
			{
				getListView().setBackgroundColor(Color.BLACK);
			}
		}
		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// Position indexes the adapter's static lists directly, which works because
			// findLiveWallpapers appends all three in the same order as the rows.
			if (mAdapter != null) {
				if (v != null) v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				Intent intent = LiveWallpapersAdapter.mWallpaperIntents.get(position);
				WallpaperInfo info = LiveWallpapersAdapter.mWallpaperInfos.get(position);

				// The preview is reached through a custom action and gets the exact service intent
				// plus the settings activity and package from the WallpaperInfo; its reply returns
				// under REQUEST_PREVIEW.
				Intent preview = new Intent("com.almero.wallpaper.intent.action.SET_PREVIEW");
				preview.addCategory(Intent.CATEGORY_DEFAULT);
				preview.putExtra(EXTRA_LIVE_WALLPAPER_INTENT, intent);
				preview.putExtra(EXTRA_LIVE_WALLPAPER_SETTINGS, info.getSettingsActivity());
				preview.putExtra(EXTRA_LIVE_WALLPAPER_PACKAGE, info.getPackageName());
				startActivityForResult(preview, REQUEST_PREVIEW);
				
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// Only an OK reply to the preview request counts as a selection; any other result
			// leaves the list open.
			if(requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK)
			{
				// The shared return code is set first and then used as the result intent's action,
				// so code reading DPVariables.ACTION_RETURN_CODE sees the live-wallpaper choice.
				DPVariables.ACTION_RETURN_CODE = DPVariables.ACTION_LIVEWALL_SELECTED;
				
				Intent dt = new Intent();
				dt.setAction(DPVariables.ACTION_RETURN_CODE);
				getActivity().setResult(RESULT_OK, dt);
				
				// With the broadcast rule on, the selection is also broadcast with the
				// popup-dialog call mode, on top of the activity result.
				if(DPVariables.CHANGE_SETTING_RULE_TO_BROADCAST)
				{
					Intent i = new Intent(DPVariables.ACTION_LIVEWALL_SELECTED);
					
					i.putExtra(DPVariables.SELECTED_MENU, DPVariables.MODE_CALLBY_POPUP_DALG);
					getActivity().sendBroadcast(i);
				}

				getActivity().finish();
			}
		}
	}

	// Lists the installed live wallpapers
	public static class LiveWallpapersAdapter extends BaseAdapter {
		static ViewHolder sharedHolder;

		/**
		 * Static, so the fragment reads them without an adapter instance; each findLiveWallpapers
		 * replaces them and clearAll sets them to null, so all adapters share one set.
		 */
		public static ArrayList<Drawable> mThumbnails;
		public static ArrayList<Intent> mWallpaperIntents;
		private static ArrayList<WallpaperInfo> mWallpaperInfos;

		private final LayoutInflater mInflater;
		private Context mAdapterContext;
		private Resources mResources;
		public static PackageManager mPackageManager;
		
		/**
		 * Weak references to each inflated thumbnail view, so recycle can reach them without
		 * keeping the views alive.
		 */
		private List<WeakReference<ImageView>> mRecycleList = new ArrayList<WeakReference<ImageView>>();
		
		/**
		 * Number of Sky-package entries already moved to the front, which is also the next slot to
		 * swap into.
		 */
		int findSkyMovePos = 0;
		/**
		 * Building the adapter runs the package query and thumbnail decoding at once on the
		 * calling thread.
		 */
		LiveWallpapersAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mAdapterContext = context;
			mResources = mAdapterContext.getResources();

			mPackageManager = context.getPackageManager();
			findLiveWallpapers();
		}
		
		/**
		 * Passes each recorded thumbnail view to DSUtil.cleanUp, including any cleared reference,
		 * then empties the list and sets it to null.
		 */
		public void recycle()
		{ 
			if(mRecycleList != null && mRecycleList.size() > 0)
			{
				for ( WeakReference<ImageView> image : mRecycleList)
				{
					DSUtil.cleanUp(image.get());
				}
				
				mRecycleList.clear();			
				mRecycleList = null;
			}
		}
		
		// Moves the entry at findSky to the front block of SKY wallpapers
		private void moveToUp(List<ResolveInfo> list, int findSky){
			// Example: [A, S1, B, S2] with S1 and S2 Sky entries; at i=1 slots 0 and 1 swap to
			// give [S1, A, B, S2] and pos 1; at i=3 slots 1 and 3 swap to give [S1, S2, B, A] and
			// pos 2.
			Collections.swap(list, findSkyMovePos, findSky);
			findSkyMovePos++;
		}
		
		private void findLiveWallpapers()
		{
			// GET_META_DATA supplies the meta-data that the WallpaperInfo constructor parses.
			List<ResolveInfo> list = mPackageManager.queryIntentServices(new Intent(
					WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA); 
			ResolveInfo resolveInfo;
			ServiceInfo serviceInfo;
			WallpaperInfo info;
			boolean bGOOGLEMAP = false;
			findSkyMovePos = 0;
			int count = list.size();

			mThumbnails = new ArrayList<Drawable>(count);
			mWallpaperIntents = new ArrayList<Intent>(count);
			mWallpaperInfos = new ArrayList<WallpaperInfo>(count);

			Resources resources = mAdapterContext.getResources(); 
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
			p.setTextAlign(Paint.Align.CENTER);

			// First pass removes the Maps wallpaper if the filter asks for it and gathers Sky
			// entries at the front; entries whose metadata fails to parse stay in the list, and
			// the second pass skips them again.
			for (int i = 0; i < count; i++) {
				
				resolveInfo = list.get(i); 
				serviceInfo = resolveInfo.serviceInfo;
				
				try {
					info = new WallpaperInfo(mAdapterContext, resolveInfo);
				} catch (XmlPullParserException e) {
					continue;
				} catch (IOException e) {
					continue;
				}
				
				String pakname = info.getPackageName();
				String classname = info.getServiceName();
				if(pakname.equals(DPVariables.GMS_MAP_PACKAGE_NAME) && 
						classname.equals(DPVariables.GMS_MAP_CLASS_NAME) )
				{
					// Drop the Google Maps wallpaper once when the filter is active
					if(!bGOOGLEMAP && DPVariables.LWFILTER_CHOICE == DPVariables.LWFILTER_GOOGLEMAP){
						bGOOGLEMAP = true;
						// List and count shrink together and i steps back, so the entry shifted
						// into slot i is still checked; bGOOGLEMAP limits removal to the first
						// match.
						list.remove(i);
						--i; --count;
						continue;
					}
				}
								
				for(int j=0; j <DPVariables.SkyLiveWallpaperPakageName.length;j++){

					if(pakname.equals(DPVariables.SkyLiveWallpaperPakageName[j]))
					{
						// findSkyMovePos never exceeds i, so the entry swapped out to i has
						// already been checked and nothing is skipped.
						moveToUp(list, i);
						break;
					}
				}
			}
			// The two blocks are sorted separately by locale-aware label, which keeps Sky entries
			// ahead of the rest.
			Collections.sort(list.subList(0, findSkyMovePos), new Comparator<ResolveInfo>() {
				private final Collator mCollator = Collator.getInstance();
				public int compare(ResolveInfo o1, ResolveInfo o2) {
					return mCollator.compare(o1.loadLabel(mPackageManager), o2.loadLabel(mPackageManager));
				}
			});
			Collections.sort(list.subList(findSkyMovePos, list.size()), new Comparator<ResolveInfo>() {
				private final Collator mCollator = Collator.getInstance();
				public int compare(ResolveInfo o1, ResolveInfo o2) {
					return mCollator.compare(o1.loadLabel(mPackageManager), o2.loadLabel(mPackageManager));
				}
			});

			// Second pass fills the three parallel lists in final order; count already reflects
			// any Maps removal.
			for (int i = 0; i < count; i++) {
				
				resolveInfo = list.get(i); 
				serviceInfo = resolveInfo.serviceInfo;
				
				try {
					info = new WallpaperInfo(mAdapterContext, resolveInfo);
				} catch (XmlPullParserException e) {
					continue;
				} catch (IOException e) {
					continue;
				}
				
				String pakname = info.getPackageName();
				String classname = info.getServiceName();

				// Naming the exact component lets the preview target this one wallpaper service.
				Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);

				intent.setClassName(pakname, classname);
				mWallpaperIntents.add(intent);
				mWallpaperInfos.add(info);
	
				Drawable thumb = info.loadThumbnail(mPackageManager);
				if (thumb == null) {
					// A missing thumbnail is replaced by the placeholder scaled to the thumbnail
					// dimensions. The unscaled source is recycled once the scaled copy exists,
					// unless it already had those dimensions and is the copy itself.
					int thumbWidth = resources.getDimensionPixelSize(R.dimen.live_wallpaper_thumbnail_width);
					int thumbHeight = resources.getDimensionPixelSize(R.dimen.live_wallpaper_thumbnail_height);
					Bitmap bmap = BitmapFactory.decodeResource(resources,
							R.drawable.livewallpaper_placeholder);
					Bitmap outBmap = Bitmap.createScaledBitmap(bmap, thumbWidth,
							thumbHeight, true);
					thumb = new BitmapDrawable(resources, outBmap);
					if(bmap != null && bmap != outBmap)
					{
						bmap.recycle();

					}
				}
				// Dithering is set on both loaded and placeholder thumbnails.
				thumb.setDither(true);
				mThumbnails.add(thumb);
			}

		}

		/**
		 * The lists are static, so this also empties the data the fragment's click handler reads;
		 * getCount then returns 0 through its null guard.
		 */
		public void clearAll() {
			recycle();

			if(mWallpaperInfos != null) {
				mWallpaperInfos.clear();
				mWallpaperInfos = null;
			}

			if(mThumbnails != null) {
				mThumbnails.clear();
				mThumbnails = null;
			}

			if(mWallpaperIntents != null) {
				mWallpaperIntents.clear();
				mWallpaperIntents = null;
			}

		}

		public int getCount() {
			return mWallpaperInfos != null ? mWallpaperInfos.size() : 0;
		}

		public Object getItem(int position) {
			return mWallpaperInfos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is given, caching its children in a ViewHolder
		 * tag and recording the thumbnail weakly for recycle.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;

			if (convertView == null) {
				view = mInflater.inflate(R.layout.live_wallpaper_entry, parent, false);
				holder = new ViewHolder();
				holder.titleAuthor = (TextView) view.findViewById(R.id.title_author);
				holder.description = (TextView) view.findViewById(R.id.description);
				holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				if (mResources != null) {
					holder.titleAuthor.setTextColor(mResources.getColor(R.color.list_text_color_n));
					holder.description.setTextColor(mResources.getColor(R.color.list_second_text_color_n));
				}

				view.setTag(holder);
				mRecycleList.add(new WeakReference<ImageView>(holder.thumbnail));
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// When the data has been cleared, binding is skipped and the view keeps whatever it
			// last showed.
			if (mWallpaperInfos != null && mThumbnails.size() > 0  && mPackageManager != null) {
				 
				WallpaperInfo info = mWallpaperInfos.get(position);
			    
				
				holder.thumbnail.setImageDrawable(mThumbnails.get(position));
				holder.titleAuthor.setText(info.loadLabel(mPackageManager));
				// The description is shown as HTML; any exception while loading or converting it
				// hides the description view instead of failing the row.
				try {
					holder.description.setVisibility(View.VISIBLE);
					holder.description.setText(Html
							.fromHtml(info.loadDescription(mPackageManager)
									.toString()));
				} catch (Exception e) {
					holder.description.setVisibility(View.GONE);
				}

			}

			return view;
		}
	}

	/**
	 * Holds a row's three child views so findViewById runs once per inflation.
	 */
	static class ViewHolder {

		TextView titleAuthor;
		TextView description;
		ImageView thumbnail;
	}
}
