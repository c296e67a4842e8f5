/*
 * Shows images from PhotoGalleryThumbnailLV_CursorAdapter as a thumbnail grid and turns a tap into
 * a wallpaper or crop request to the gallery app. GalleryFragment keeps its grid view, layout and
 * adapter in static fields shared by every instance. DPVariables.GALLERY_CREATE_DESTROY_COUNT
 * tracks live instances, so only the last onDestroy releases those fields. A tap first checks that
 * the Uri decodes as an image. An OK result from the launched activity triggers a broadcast chosen
 * by DPVariables.LAUNCH_CHOICE, sets the host result and finishes the host, while onResume reloads
 * the adapter after any launch attempt. NoGalleryFragment is a themed view built from the
 * no-gallery layout.
 */
package com.almero.app.displaypicker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.displaypicker.thumbnail.ThumbnailListView;
import com.almero.app.displaypicker.thumbnail.ThumbnailListViewGroup;
import com.almero.app.displaypicker.thumbnail.ThumbnailListViewListener;

import java.io.InputStream;

public class GallerySupport extends FragmentActivity {
	private static final String LOG_TAG = "GallerySupport";
	private static final boolean SHOW_LOG = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	

	public static class GalleryFragment extends Fragment  implements  ThumbnailListViewListener {

		/**
		 * Static, so every instance shares the same grid; each onCreateView reassigns it, and only
		 * the last onDestroy releases it.
		 */
		private static ThumbnailListView mGridView = null;
		/**
		 * Replaced by a new adapter on every onCreate, even while an earlier instance is alive.
		 */
		private static PhotoGalleryThumbnailLV_CursorAdapter mAdapter;
		private Handler mHandler;
		int mNum;

		/**
		 * Request code for every gallery launch; onActivityResult acts only on this code.
		 */
		private final static int REQUEST_GALLERY = 100;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);			
			// Incremented here and decremented in onDestroy; the count decides whether destroying
			// this instance releases the shared statics.
			DPVariables.GALLERY_CREATE_DESTROY_COUNT ++;
			
			mAdapter = new PhotoGalleryThumbnailLV_CursorAdapter(getActivity());
		}	

	    private void InitThumbnailListViews(PhotoGalleryThumbnailLV_CursorAdapter Adapter) {
	        // Tells the adapter which view ids in each thumbnail item hold the background, the
	        // image and the text.
	        Adapter.setThumbnailListViews(R.id.ImageBG, R.id.ImageItem, R.id.ImageTextItem);
	    }	

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}
		

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View gridview = inflater.inflate(R.layout.default_wallpaper_layout, container, false);
			mLinearLayout = (LinearLayout)gridview.findViewById(R.id.no_image_layout);
			mGridView = (ThumbnailListView)gridview.findViewById(R.id.ThumbnailListView);
			// The EF63 background is applied after the black theme, so it wins when both are set.
			if(DPVariables.THEME_CHOICE == DPVariables.THEME_BLACK)  
				mGridView.setTheme(Color.BLACK);
			
			if(DPVariables.BACKGROUND_COLOR_CHOICE_EF63) {
				mGridView.setBackgroundColor(0xFFF5F5F5);
			}				
			
			mGridView.setViewTitleMode(false);
			mGridView.setLandscapeMode(false);
			mGridView.setViewType(ThumbnailListView.VIEW_TYPE_THUMBNAIL_LIST);
			
			// The adapter is attached only when it has rows; with none, the grid stays without an
			// adapter.
			if(mAdapter != null && mAdapter.getCount() > 0){
				
				mAdapter.setView(mGridView);
				mAdapter.SetNotifyCallback(this);
				
				InitThumbnailListViews(mAdapter);
				mAdapter.setListViewMode(ThumbnailListViewGroup.VIEW_MODE_NON_CHECK, false);			
				mGridView.setAdapter(mAdapter);
			}
			
			// Spacing follows the orientation at creation time; onConfigurationChanged updates it
			// later.
			boolean isLandscape = PatternUtil.isLandscape(getActivity());
			setGridviewPadding(isLandscape);
			
			return gridview;
		}
		
		/**
		 * Set after any launch attempt so that onResume reloads the adapter on return; onResume
		 * then clears it.
		 */
		boolean enterGallery = false;
		
		/**
		 * Checks the Uri by decoding only the image bounds, so no pixel memory is allocated. It
		 * returns false for a null Uri, a missing stream, a reported size of 0, a failed decode or
		 * any exception.
		 */
		private boolean isImageFile(Uri uri) {
			boolean isImageFile = false;
			if(uri == null) {
				return false;
			}
			
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				InputStream instream = getActivity().getContentResolver().openInputStream(uri);
				if(instream != null) {
					int readsize = 0;
					try {
						readsize = instream.available();
					} catch(Exception e) {
						e.printStackTrace();
					}
					
					// A size of 0 from available() counts as not an image, and the stream is
					// closed without decoding.
					if(readsize > 0) {
						try {
							BitmapFactory.decodeStream(instream, null, opt);
							// BitmapFactory sets the bounds to -1 when it cannot decode, so a
							// negative width or height means not an image. The finally block still
							// closes the stream on these early returns.
							if(opt.outWidth < 0 ) return isImageFile;
							if(opt.outHeight < 0 ) return isImageFile;
						} finally {
							instream.close();
						}
						isImageFile = true;
					} else {
						instream.close();
					}
				}
			} catch (Exception ex) {
				isImageFile = false;
			}
			
			return isImageFile;
		}
		
		/**
		 * The Uri sent to the crop activity, read in onActivityResult for the SIMPLEHOME
		 * broadcast; the default launch path does not update it.
		 */
		Uri lastUri = null;
		
		@Override
		public boolean onItemClickEvent(int iGroupPosition, Object pParam) {
			Uri uri = null;
			int orientation = 0;
			// With the gate on, position 0 and below open the gallery itself with no Uri, and each
			// image sits one place later, so a tap at position 3 reads adapter item 2. The
			// orientation is read only in the other branch, so it stays 0 here.
			if(DPVariables.EXTENSION_ENTER_GALLERY_GATE) {
				if(iGroupPosition == 0 || iGroupPosition < 0 ) {
					//enter gallery, camera, etc...
				} else {
					if(mAdapter.isLoadingProcess(iGroupPosition)) return false;
					uri = mAdapter.getUri(iGroupPosition -1);	
					if(!isImageFile(uri)) {
						Toast.makeText(getActivity(), 
								getString(R.string.couldnot_load),
								Toast.LENGTH_SHORT).show();	
						return false;
					}
				}
			} else {
				if(mAdapter.isLoadingProcess(iGroupPosition)) return false;
				uri = mAdapter.getUri(iGroupPosition);
				// The image's rotation is read before the check and sent as the "rotate" extra
				// only when it is non-zero.
				orientation = DSUtil.rotationForImage(getActivity(), uri);
				
				if(!isImageFile(uri)) {
					Toast.makeText(getActivity(), 
							getString(R.string.couldnot_load),
							Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			
			if(DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_DEFAULT) {
				// Default launch hands the image to the gallery's wallpaper activity; with the
				// gate on, position 0 sends no data.
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setClassName("com.android.gallery3d", 
				"com.android.gallery3d.app.Wallpaper");
				if(!DPVariables.EXTENSION_ENTER_GALLERY_GATE) {
					intent.setData(uri);
				} else {
					if(iGroupPosition != 0) {
						intent.setData(uri);
					}
				}
				
				// Grants the target read access to the content Uri it receives.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(DPVariables.SELECTED_MENU, DPVariables.MODE_CALLBY_POPUP_DALG);
				if(orientation != 0)
					intent.putExtra("rotate", orientation);
				
				// A missing gallery app throws here; a toast is shown instead of a crash, and the
				// tap still counts as handled.
				try {
					startActivityForResult(intent, REQUEST_GALLERY);
				} catch (Exception e) {
					Toast.makeText(getActivity(), 
							getString(R.string.cannot_find_gallery_app),
							Toast.LENGTH_SHORT).show();
				}
				
			}  else {
			
				Intent intent = null;
			
				// Without the gate, every tap crops the tapped image. With it, position 0 opens
				// the gallery picker with crop extras and always puts "rotate", which is 0 there,
				// while other positions crop the tapped image. All three crop to
				// FragmentTabsPager.mWidth by mHeight as JPEG into FragmentTabsPager.fileUri.
				if(!DPVariables.EXTENSION_ENTER_GALLERY_GATE) {			
					intent = new Intent();
					intent.setData(uri);
					intent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.CropImage");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", FragmentTabsPager.mWidth);
					intent.putExtra("aspectY", FragmentTabsPager.mHeight);
					intent.putExtra("outputX", FragmentTabsPager.mWidth);
					intent.putExtra("outputY", FragmentTabsPager.mHeight);
					intent.putExtra("scale", true);
					intent.putExtra("scaleUpIfNeeded", true);
					intent.putExtra("noFaceDetection", true);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FragmentTabsPager.fileUri);
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					if(orientation != 0)
						intent.putExtra("rotate", orientation);
					intent.putExtra(DPVariables.SELECTED_MENU, DPVariables.MODE_CALLBY_POPUP_DALG);
				} else {
					if(iGroupPosition == 0) {
						intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent	.setClassName("com.android.gallery3d", "com.android.gallery3d.app.Gallery")
								.setType("image/*")
								.putExtra("crop", "true")
								.putExtra("aspectX", FragmentTabsPager.mWidth)
								.putExtra("aspectY", FragmentTabsPager.mHeight)
								.putExtra("outputX", FragmentTabsPager.mWidth)
								.putExtra("outputY", FragmentTabsPager.mHeight)
								.putExtra("scale", true)
								.putExtra("scaleUpIfNeeded", true)
								.putExtra("noFaceDetection", true)
								.putExtra(MediaStore.EXTRA_OUTPUT, FragmentTabsPager.fileUri)
								.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
								.putExtra("rotate", orientation)
								.putExtra(DPVariables.SELECTED_MENU, DPVariables.MODE_CALLBY_POPUP_DALG);
					} else {
						intent = new Intent();
						intent.setData(uri);
						intent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.CropImage");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", FragmentTabsPager.mWidth);
						intent.putExtra("aspectY", FragmentTabsPager.mHeight);
						intent.putExtra("outputX", FragmentTabsPager.mWidth);
						intent.putExtra("outputY", FragmentTabsPager.mHeight);
						intent.putExtra("scale", true);
						intent.putExtra("scaleUpIfNeeded", true);
						intent.putExtra("noFaceDetection", true);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, FragmentTabsPager.fileUri);
						intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						if(orientation != 0)
							intent.putExtra("rotate", orientation);					
						intent.putExtra(DPVariables.SELECTED_MENU, DPVariables.MODE_CALLBY_POPUP_DALG);
					}
				}
				// Recorded before the launch, because onActivityResult reports this value and does
				// not read the result intent.
				lastUri = uri;
				try {
					startActivityForResult(intent, REQUEST_GALLERY);
				} catch (Exception e) {
					Toast.makeText(getActivity(), 
					getString(R.string.cannot_find_gallery_app),
					Toast.LENGTH_SHORT).show();
				}
			}
			
			enterGallery = true;
			
			return true;
		}
		
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			if (requestCode == REQUEST_GALLERY) {
				// Only RESULT_OK acts. Each launch choice gets its own broadcast, and the
				// SIMPLEHOME one carries the last cropped Uri as a string when there is one.
				if (resultCode == Activity.RESULT_OK) {
					if(DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_ALLAPPS){
						Intent intent = new Intent(DPVariables.ACTION_APPSBG_CHANGED);
						getActivity().sendBroadcast(intent);					
					} else if(DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_SIMPLEHOME) {
						Intent intent = new Intent(DPVariables.ACTION_SIMPLEHOME_BG_CHANGED);
						if(lastUri != null)
							intent.putExtra("SELECTED_IMAGE_URI", lastUri.toString());
						getActivity().sendBroadcast(intent);
					} else if(DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_SMCOVER) {
						Intent intent = new Intent(DPVariables.ACTION_SMCOVERBG_CHANGED);
						getActivity().sendBroadcast(intent);						
					}
					
					// The shared return code is set first and then used as the action of the
					// result intent.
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
		
		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			
			// Reloads only after a launch attempt; the flag is cleared so that later resumes skip
			// the reload.
			if(mAdapter != null && enterGallery){
				mAdapter.reload();
				enterGallery = false;
			}
		}
		
		
		/**
		 * Static like the grid; onCreateView captures it, and the last onDestroy empties it.
		 */
		private static LinearLayout mLinearLayout;
		
		/**
		 * Sets the grid's horizontal spacing to the landscape or portrait value from DPVariables,
		 * and does nothing before a grid exists.
		 */
		private void setGridviewPadding(boolean isLandscape) {
	    	if(mGridView != null) {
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
	        
	        // Any orientation other than portrait, including undefined, uses the landscape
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

				// While more than one instance is counted, the count drops by one and the shared
				// views are kept for the ones still alive. For example, after two creates the first
				// destroy sets the count to 1, and the second releases everything and leaves 0.
				if(DPVariables.GALLERY_CREATE_DESTROY_COUNT > 1)
					DPVariables.GALLERY_CREATE_DESTROY_COUNT --;
				else {	    	  
					// The grid, the no-image layout and the adapter are released in that order,
					// and the count then falls to 0.
					if(mGridView != null) {
						mGridView.clearAll();
						mGridView = null;
                	}

					if(mLinearLayout != null) {
						mLinearLayout.removeAllViewsInLayout();
						mLinearLayout = null;
					}

					if(mAdapter != null) {
						mAdapter.clearAll();
						mAdapter = null;
					}
					DPVariables.GALLERY_CREATE_DESTROY_COUNT --;
				}
			} catch (Exception e) {}
		}	    
	}
	
	public static class NoGalleryFragment extends Fragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}	
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View gridview = inflater.inflate(R.layout.nogallery_list, container, false);
			
			// The EF63 color is applied last, so it replaces the black background when both hold,
			// while the white text stays.
			if(DPVariables.THEME_CHOICE == DPVariables.THEME_BLACK)  {
				gridview.setBackgroundColor(Color.BLACK);
				TextView text = (TextView)gridview.findViewById(R.id.no_gallery);
				text.setTextColor(Color.WHITE);
			}
			
			if(DPVariables.DISPLAY_NOCONTENTS_CHOICE == DPVariables.DISPLAY_NOCONTENTS_ICON_ENABLE){
				TextView textIcon = (TextView)gridview.findViewById(R.id.no_icon_gallery);
				textIcon.setVisibility(View.VISIBLE);
			}
			
			if(DPVariables.BACKGROUND_COLOR_CHOICE_EF63) {
				gridview.setBackgroundColor(0xFFF5F5F5);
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
	
	private static void processBroad(String broadPat) {
	}
}
