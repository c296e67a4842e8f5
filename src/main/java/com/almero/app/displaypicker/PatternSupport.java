/*
 * Shows the shared list of pattern images as a thumbnail grid and turns a tapped pattern into a
 * wallpaper, a lock-screen image or an image written to a content URI, depending on the mode flags
 * in DPVariables. onResume starts AsyncTaskLoad, which compares the pattern file names on disk
 * with the list in PatternConst.mItemList and rebuilds that list only when they differ. A tap or
 * an editor result sets mPendingPath and starts AsyncTaskSetWallpaper, which decodes, resizes and
 * writes the image and then finishes the activity. Broadcasts handled by the static receiver open
 * the delete screen or post messages to the static mHandler, which runs the deletion task or
 * reloads the list on the main thread.
 */
package com.almero.app.displaypicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class PatternSupport extends Fragment{
    private BroadReceiver mBr;
    /**
     * Being static, this receiver can only reach the static members mHandler and mActivity, so it
     * always acts on the fragment instance that last ran onCreate.
     */
    private static final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sig= intent.getAction();
            if (sig.equals(PatternConst.ACTION_PATTERN_ENTER_THUMB_EDIT)) {
                // Opens the delete screen directly; the other two handled actions only post to
                // mHandler so the work runs in handleMessage on the main thread.
                gotoPatternDelete();
            } else if (sig.equals(PatternConst.ACTION_PATTERN_EXIT_THUMB_EDIT)) {
                // nothing to do when leaving thumb edit
            } else if (sig.equals(PatternConst.ACTION_PATTERN_DELETE_THUMB_EDIT)) {
            	mHandler.sendEmptyMessage(PatternConst.PATTERN_MESSAGE_DODELETE);
            } else if (sig.equals(PatternConst.ACTION_PATTERN_FIRSTLOADING_DONE)) {
            	mHandler.sendEmptyMessage(PatternConst.PATTERN_REQUEST_FIRSTLOADING_DONE);
            }
        }
    };
    
    private GridView mThumbView;
    /**
     * Volatile because doInBackground of the delete task reads this field on a worker thread while
     * the main thread sets and clears it.
     */
    private volatile AsyncTaskDelete mAsyncDelete;
    private AsyncTaskLoad mAsyncLoad;
    /**
     * Static so the static receiver can post to it; it is replaced on each onCreate by
     * initHandler.
     */
    private static Handler mHandler;
    private ProgressDialog mProgress;
    
    private AsyncTaskSetWallpaper mAsyncWallpaperProcess;
    private SharedPreferences pref;
    private static Activity mActivity;
    private static View mCreatebtn;
    
    /**
     * File path that the wallpaper task decodes; setWallpaper must set it before the task starts.
     */
    private String mPendingPath = "";
    
    /**
     * One grid entry: the pattern file name and whether it is selected for deletion.
     */
    public static class ItemInfo {
        public boolean checked;
        public String name;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		mActivity = getActivity();
		
		// Creates and registers the receiver wrapper only once per fragment instance; onDestroy
		// unregisters it and sets it back to null.
		if (mBr == null) {
			mBr = new BroadReceiver(getActivity());
			mBr.regRecv(mReceiver);
		}
		initHandler();
    }
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	View main = inflater.inflate(R.layout.pattern_main, container, false);
    	mCreatebtn = main.findViewById(R.id.button_create);
    	mThumbView = (GridView) main.findViewById(R.id.thumb_view);
    	if(DPVariables.BACKGROUND_COLOR_CHOICE_EF63)
    		mThumbView.setBackgroundColor(0xfff5f5f5);
        
		// The adapter lives in PatternConst and is built only on the first view creation, so later
		// fragment views reuse the same adapter and its item list.
		if (PatternConst.mPatternAdapter == null) {
			PatternConst.mPatternAdapter = new PatternThumbAdapter(getActivity(), R.layout.thumb_item, PatternConst.mItemList);
		}

        mThumbView.setAdapter(PatternConst.mPatternAdapter);
        mThumbView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // in check mode the default thumbs are hidden
              if (PatternConst.mPatternAdapter.isCheckMode()) {
                  // In check mode the grid leaves out the default patterns, so a grid position is
                  // shifted to an index into the full list; with a default count of 9, grid
                  // position 2 maps to item 11.
                  position += PatternConst.PATTERN_IMAGE_DEFAULT_COUNT;
              }
              if ((PatternConst.mItemList != null) && (position < PatternConst.mItemList.size()) ) {
                  if (PatternConst.mPatternAdapter.isCheckMode()) {
                      // In check mode a tap only redraws the grid and never applies a wallpaper.
                      PatternConst.mPatternAdapter.notifyDataSetInvalidated();
                  } else {
                	  // With the create-new feature on, index 0 is the create tile, not a pattern.
                	  if (PatternConst.FEATURE_CHANGE_SCENE_CREATENEW && position == 0) {  
                		  // getCount includes the default patterns here because check mode is off,
                		  // so the limit is compared with the whole list size.
                		  if(PatternConst.mPatternAdapter.getCount() > PatternConst.PATTERN_USER_MAX_COUNT){
                			  Toast.makeText(mActivity, mActivity.getString(R.string.nomore_create_user_pattern), Toast.LENGTH_SHORT).show();
                		  } else {
                			  gotoPatternEditor();
                		  }                		  
                	  } else {
                		  // This flag blocks a second tap from starting another wallpaper job;
                		  // AsyncTaskSetWallpaper.onPostExecute clears it.
                		  if (!PatternConst.PATTERN_ENTER_SAVING_PROC) {
                			  PatternConst.PATTERN_ENTER_SAVING_PROC = true;                			  
                			  // Passing -1 as the file ID makes setWallpaper build the path from
                			  // the list entry at this position.
                			  setWallpaper(position, -1);
            				}
                	  }                      
                  }
              }
          }
        });
        
        if (mCreatebtn != null) {
        	mCreatebtn.setOnClickListener(new View.OnClickListener() {	
        		public void onClick(View v) {
        			// Same limit check as the create tile, so both entry points refuse to open the
        			// editor once the list is over PATTERN_USER_MAX_COUNT.
        			if(PatternConst.mPatternAdapter.getCount() > PatternConst.PATTERN_USER_MAX_COUNT){
          			  Toast.makeText(mActivity, mActivity.getString(R.string.nomore_create_user_pattern), Toast.LENGTH_SHORT).show();
        			} else {
        				gotoPatternEditor();
        			}
        		}
        	});
        }
		
    	return main;
    }
    
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so patterns added or removed by the editor or delete screen
        // appear when the user returns.
        initAsyncLoad();
    }
    
    public void onPause() {
        super.onPause();
    }
    
    public void onDestroy() {
    	// Any exception from tearing down the fragment, the dialog or the receiver is swallowed so
    	// destruction carries on.
    	try{
	        super.onDestroy();
	        hideProgress();
	        
			if (mBr != null) {
				mBr.unregRecv();
				mBr = null;
			}
    	} catch(Exception e){}
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every branch below uses the list, the adapter or mActivity, so messages are
                // handled only while a handler is set.
                if (mHandler != null) {
                    switch (msg.what) {
                    case PatternConst.PATTERN_MESSAGE_DODELETE:
                        doDelete();
                        break;
                    // Posted by the delete task when mAsyncDelete was cleared during its loop; it
                    // does what onPostExecute would do: refresh the adapter, hide progress, toast
                    // and update the count.
                    case PatternConst.PATTERN_HANDLER_DELETE_CANCEL:
                        PatternConst.mPatternAdapter.setItems(PatternConst.mItemList);
                        hideProgress();
                    	PatternUtil.showToast(mActivity, mActivity.getString(R.string.deleted), Toast.LENGTH_SHORT);
                    	PatternConst.PATTERN_CURRENT_THUMB_COUNT = PatternConst.mItemList.size();
                        break;
                    case PatternConst.PATTERN_REQUEST_FIRSTLOADING_DONE:
                    	initAsyncLoad();
                    	break;
                    // Posted with a 500 ms delay after a cover-mode wallpaper is written, so the
                    // activity closes only after that delay.
                    case PatternConst.EXTRA_DELAY_FOR_SMCOVER_WALLPAPER:
                    	hideProgress();
                    	mActivity.finish();
                    	break;
                    }
                }
            }
        };
    }
    
    private void doDelete() {
        int checkedCount = PatternConst.getCheckedCount();
        // Starts a deletion only when something is checked and no deletion task is still held in
        // mAsyncDelete, so repeated delete broadcasts do not run the loop twice.
        if ((checkedCount != 0) && (mAsyncDelete == null)) {
            initAsyncDelete();
        }
    }

    private void initAsyncDelete() {
        cancelAsyncDelete();
        // Assigned before execute: doInBackground deletes only while mAsyncDelete is set.
        mAsyncDelete = new AsyncTaskDelete();
        mAsyncDelete.execute();
    }
    
    private void cancelAsyncDelete() {
        // Only a task that has not finished is cancelled; cancel(true) may also interrupt its
        // worker thread.
        if ((mAsyncDelete != null) && (mAsyncDelete.getStatus() != AsyncTask.Status.FINISHED)) {
            mAsyncDelete.cancel(true);
        }
    }

	private void initAsyncWallpaperProcess() {
		cancelAsyncWallpaperProcess();
		// The previous task is cancelled first so that only the newest job owns
		// mAsyncWallpaperProcess.
		mAsyncWallpaperProcess = (AsyncTaskSetWallpaper) new AsyncTaskSetWallpaper().execute();
	}
	
	private void cancelAsyncWallpaperProcess() {
		if ((mAsyncWallpaperProcess != null) && (mAsyncWallpaperProcess.getStatus() != AsyncTask.Status.FINISHED)) {
			mAsyncWallpaperProcess.cancel(true);
		}
	}
	
	private void setWallpaper(int position, long fileID) {
		// A position of -1 means the image comes from the editor and is named by fileID. Otherwise
		// positions below PATTERN_IMAGE_DEFAULT_COUNT read from the default image folder and
		// higher ones from the custom folder, using the list entry's name.
		if (position != -1) {
			if (position < PatternConst.PATTERN_IMAGE_DEFAULT_COUNT) {
				mPendingPath = PatternConst.PATTERN_DIR_PATH_DEFAULT_IMAGE + "/" + PatternConst.PATTERN_FILE_PREFIX_IMAGE + PatternConst.mItemList.get(position).name;		
			} else {
				mPendingPath = PatternConst.PATTERN_DIR_PATH_CUSTOM_IMAGE + "/" + PatternConst.PATTERN_FILE_PREFIX_IMAGE + PatternConst.mItemList.get(position).name;
			}
		} else {
			// Editor images are named prefix + ID + extension in the custom folder, for example
			// PATTERN_FILE_PREFIX_IMAGE + 42 + PATTERN_FILE_EXTENSION.
			mPendingPath = PatternConst.PATTERN_DIR_PATH_CUSTOM_IMAGE + "/" + PatternConst.PATTERN_FILE_PREFIX_IMAGE + fileID + PatternConst.PATTERN_FILE_EXTENSION;
		}
		initAsyncWallpaperProcess();
	}
	
	private void initAsyncLoad() {
	    cancelAsyncLoad();
	    mAsyncLoad = (AsyncTaskLoad) new AsyncTaskLoad().execute();
	}

	
	private void cancelAsyncLoad() {
	    if ((mAsyncLoad != null) && (mAsyncLoad.getStatus() != AsyncTask.Status.FINISHED)) {
	        mAsyncLoad.cancel(true);
	    }
	}
	
	@SuppressLint("NewApi")
	private Bitmap cropProcess(Bitmap srcBmp) {
		Bitmap tgt = null;
		if (srcBmp == null) {
			tgt = null;
		} else {
			DisplayMetrics outMetrics = new DisplayMetrics();
			Display d = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			d.getRealMetrics(outMetrics);
			
			int lcd_height = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
			int lcd_width = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
			
			tgt = Bitmap.createBitmap(lcd_width, lcd_height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(tgt);
			
			Rect targetRect = new Rect();
			targetRect.right = srcBmp.getWidth();
			targetRect.bottom = srcBmp.getHeight();
			
			int deltaw = lcd_width - targetRect.right;
			int deltah = lcd_height - targetRect.bottom;
			
			if ((deltaw > 0) || (deltah > 0)) {
				float scale;
				
				if (deltaw > deltah) {
					scale = lcd_width / (float) targetRect.right;
				} else {
					scale = lcd_height / (float) targetRect.bottom;
				}
				
				targetRect.right *= scale;
				targetRect.bottom *= scale;
				deltaw = lcd_width - targetRect.right;
				deltah = lcd_height - targetRect.bottom;
			}
			
			targetRect.offset(deltaw / 2, deltah / 2);
			
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			
			c.drawBitmap(srcBmp, null, targetRect, paint);
			
			if (srcBmp != null) {
				srcBmp.recycle();
			}
		}
		return tgt;
	}
	
	/**
	 * Closes the stream in every case, even when compress throws, and returns true whenever
	 * compress does not throw.
	 */
	private boolean saveBitmapToOutputStream(Bitmap bitmap, Bitmap.CompressFormat format, OutputStream os) {
	    try {
	        bitmap.compress(format, PatternConst.DEFAULT_COMPRESS_QUALITY, os);
	    } finally {
	        PatternUtil.closeSilently(os);
	    }
	    return true;
	}
	
	private boolean isShowingProgress() {
	    return ((mProgress != null) && mProgress.isShowing());
	}
	
	private void finish() {
	    getActivity().finish();
	}
	
	private void showProgress(String message) {
	    // A dialog that is already visible is kept; otherwise any stale reference is dropped
	    // before a new indeterminate dialog is shown.
	    if (!isShowingProgress()) {
	        hideProgress();
	        mProgress = ProgressDialog.show(getActivity(), null, message, true, false);
	        // Overrides the non-cancelable argument passed to show, so the user can dismiss the
	        // dialog while the task keeps running.
	        mProgress.setCancelable(true);
	    }
	}
	
	private void hideProgress() {
	    if (mProgress != null) {
	        if (mProgress.isShowing()) {
	            mProgress.dismiss();
	        }
	        // Cleared after dismissing so that isShowingProgress returns false and showProgress
	        // can create a fresh dialog.
	        mProgress = null;
	    }
	}
    
    private static void gotoPatternDelete() {
    	// Resets the delete state held in PatternConst before the delete screen opens.
    	PatternConst.initDeleteVariables();
        final Intent intent = new Intent(mActivity, PatternDelete.class);
        mActivity.startActivityForResult(intent, PatternConst.PATTERN_REQUEST_PATTERN_DELETE);
    }
    
    private void gotoPatternEditor() {
        Intent editintent = new Intent(getActivity(), PatternEditor.class);
        // The result comes back to this fragment's onActivityResult under
        // PATTERN_REQUEST_PATTERN_EDITOR.
        startActivityForResult(editintent, PatternConst.PATTERN_REQUEST_PATTERN_EDITOR);

        SharedPreferences pref = getActivity().getSharedPreferences(PatternConst.PATTERN_DB, Activity.MODE_PRIVATE);    
        // Resets the saved scroll index to 0 each time the editor opens.
        pref.edit().putInt(PatternConst.PATTERN_DB_SCORLL_IDX, 0).apply();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (resultCode) {
        case Activity.RESULT_OK:
        	// Only an OK editor result that carries data applies a wallpaper; Bundle.getLong
        	// returns 0 when UNIQUE_ID is absent.
        	if (requestCode == PatternConst.PATTERN_REQUEST_PATTERN_EDITOR && data != null) {
        		long fileID = data.getExtras().getLong("UNIQUE_ID");
                setWallpaper(-1,fileID);
            }
            break;
        default:
            break;
        }
    }
    
	/**
	 * Brings PatternConst.mItemList in line with the pattern files on disk and refreshes the
	 * adapter only when something changed.
	 */
	private class AsyncTaskLoad extends AsyncTask<Void, Void, Void> {
	    private boolean mDataChanged;
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        mDataChanged = false;
	    }
	    
	    @Override
	    protected Void doInBackground(Void... params) {
	        if (!isCancelled()) {
	            ArrayList<String> fileNameList = PatternUtil.getPatternFileNameList();
	            if ((fileNameList != null) && (PatternConst.mItemList != null) ) {
	            	// The list counts as changed when either list is null, the sizes differ, or
	            	// any name differs at the same index; the order of names matters.
	            	if(fileNameList.size() == PatternConst.mItemList.size()) {	            		
	            		for (int i = 0, size = fileNameList.size(); i < size; i++) {
	            			if(!fileNameList.get(i).equals(PatternConst.mItemList.get(i).name)) {	    						
	            				mDataChanged = true;
	    						break;
	    					}
	            		}
	            	}  else {
	            		mDataChanged = true;
	            	}
                } else {
                	mDataChanged = true;
                }
	            if (mDataChanged){
	            	if (PatternConst.mItemList != null) {
		            	// The old list object is emptied before the new one replaces it, so any
		            	// other holder of the old reference sees an empty list.
		            	PatternConst.mItemList.clear();
		            }
		            PatternConst.mItemList = new ArrayList<ItemInfo>();
		            if (fileNameList != null) {
		                ItemInfo itemInfo;
		                for (int i = 0, size = fileNameList.size(); i < size; i++) {
		                    itemInfo = new ItemInfo();
		                    itemInfo.name = fileNameList.get(i);
		                    itemInfo.checked = false;
		                    PatternConst.mItemList.add(itemInfo);
		                }
		                // The thumbnail count is updated only when a file list was read.
		                PatternConst.PATTERN_CURRENT_THUMB_COUNT = PatternConst.mItemList.size();
		            }
	            }
	        }
	        return null;
	    }
	    
	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        // Clears the reference so the next initAsyncLoad has no running task to cancel.
	        mAsyncLoad = null;
	        PatternConst.mItemList.size();
	        if(mDataChanged) {
	        	PatternConst.mPatternAdapter.setItems(PatternConst.mItemList);
	        }
	        mDataChanged = false;
	        hideProgress();
	    }
	    
	    @Override
	    protected void onCancelled() {
	        super.onCancelled();
	        mAsyncLoad = null;
	    }
	}
	
	/**
	 * Decodes mPendingPath, resizes it for the current target and either writes it as a JPEG to
	 * FragmentTabsPager.fileUri or sets it through WallpaperManager.
	 */
	private class AsyncTaskSetWallpaper extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(mActivity.getString(R.string.wallpaper));
			// The create button stays disabled until onPostExecute, so the editor cannot open
			// while an image is being applied.
			mCreatebtn.setEnabled(false);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(mActivity);
				try {
					// Lock-screen mode writes a full-size image to the content URI instead of
					// setting the system wallpaper.
					if (DPVariables.MODE_CALLBY_POPUP_DALG == DPVariables.LOCK_SCREEN_IMAGE) {
						Bitmap srcImage = null; // Decode
						Bitmap targetImage = null; // Crop + Resize
						srcImage = BitmapFactory.decodeFile(mPendingPath);
						targetImage = PatternUtil.getFullSizeWallpaper(mActivity,srcImage,true);
						if (targetImage != null) {
							saveBitmapToOutputStream(targetImage,
										Bitmap.CompressFormat.JPEG, mActivity.getContentResolver().openOutputStream(FragmentTabsPager.fileUri));
						}
					} else {
						// Cover and all-apps launches size the image to FragmentTabsPager.mWidth
						// by mHeight; only the all-apps launch also announces the new background.
						if ((DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_SMCOVER)
								|| (DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_ALLAPPS))
						{
							Bitmap srcImage = null; // Decode
							Bitmap targetImage = null; // Crop + Resize
							srcImage = BitmapFactory.decodeFile(mPendingPath);
							targetImage = PatternUtil.getUserSizeWallpaper(mActivity,srcImage,FragmentTabsPager.mWidth,FragmentTabsPager.mHeight);
							if (targetImage != null) {
								saveBitmapToOutputStream(targetImage,
											Bitmap.CompressFormat.JPEG, mActivity.getContentResolver().openOutputStream(FragmentTabsPager.fileUri));
							}
							if (DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_ALLAPPS) {
								Intent changeBg = new Intent(DPVariables.ACTION_APPSBG_CHANGED);
								mActivity.sendBroadcast(changeBg);
							}
						} else {
							Bitmap srcImage = null; // Decode
							Bitmap targetImage = null; // Crop + Resize
							srcImage = BitmapFactory.decodeFile(mPendingPath);
							// Default path: full-size image set as the system wallpaper; if
							// decoding or resizing yields null, only a debug message is logged.
							targetImage = PatternUtil.getFullSizeWallpaper(mActivity, srcImage, false);
							if (targetImage != null) {
								wallpaperManager.setBitmap(targetImage);
							} else {
								DSUtil.showDebugInfo("not found image data");
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mAsyncWallpaperProcess = null;
			// For the three screen-image modes the activity returns RESULT_OK with
			// ACTION_IMAGE_CROPPED as its action, and may also broadcast the chosen menu.
			if (DPVariables.MODE_CALLBY_POPUP_DALG == DPVariables.LOCK_SCREEN_IMAGE
				|| DPVariables.MODE_CALLBY_POPUP_DALG == DPVariables.HOME_LOCK_SCREEN_IMAGE
				|| DPVariables.MODE_CALLBY_POPUP_DALG == DPVariables.HOME_SCREEN_IMAGE) {
				DPVariables.ACTION_RETURN_CODE = DPVariables.ACTION_IMAGE_CROPPED;
				Intent dt = new Intent();
				dt.setAction(DPVariables.ACTION_RETURN_CODE);
				mActivity.setResult(Activity.RESULT_OK, dt);
				if(DPVariables.CHANGE_SETTING_RULE_TO_BROADCAST) {
					Intent finish_settings = new Intent(DPVariables.ACTION_IMAGE_CROPPED);
					finish_settings.putExtra(DPVariables.SELECTED_MENU, DPVariables.MODE_CALLBY_POPUP_DALG);
					mActivity.sendBroadcast(finish_settings);
				}
			}
			if (DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_SMCOVER) {
				Intent changeCoverBg = new Intent(DPVariables.ACTION_SMCOVERBG_CHANGED);
				mActivity.sendBroadcast(changeCoverBg);
			}
			// Cover launches close the activity through the delayed handler message; every other
			// launch closes it at once.
			if(DPVariables.LAUNCH_CHOICE == DPVariables.LAUNCH_BY_SMCOVER){
				if (mHandler != null) {
					mHandler.sendEmptyMessageDelayed(PatternConst.EXTRA_DELAY_FOR_SMCOVER_WALLPAPER, 500);
				}
			} else {
				hideProgress();
				mActivity.finish();
			}	

			// Resets the tap guard and re-enables the create button once the job has ended.
			PatternConst.PATTERN_ENTER_SAVING_PROC = false;
			mCreatebtn.setEnabled(true);
		}
	}
    
    /**
     * Deletes the files of all checked items and removes those items from the shared list, then
     * refreshes the grid.
     */
    private class AsyncTaskDelete extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // A progress dialog appears only for large deletions of more than 100 checked items.
            if (PatternConst.getCheckedCount() > 100) {
                showProgress("Deleting...");
            }
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            // Deletes only when the task has not been cancelled and mAsyncDelete is still set,
            // which initAsyncDelete ensures by assigning it before execute.
            if (!isCancelled() && (mAsyncDelete != null)) {
                synchronized (mAsyncDelete) {
                    // Walks the list from the end so that removing an item does not shift items
                    // not yet visited; with items 3 and 5 checked, 5 is removed first and index 3
                    // stays valid.
                    for (int i = PatternConst.mItemList.size() - 1; i >= 0; i--) {
                        if (PatternConst.mItemList.get(i).checked) {
                			PatternUtil.deletePatternFile(PatternConst.mItemList.get(i).name);
                            PatternConst.mItemList.remove(i);
                        }
                    }
                    // If mAsyncDelete has been cleared by the time the loop ends, the refresh is
                    // posted through the handler as PATTERN_HANDLER_DELETE_CANCEL.
                    if ((mAsyncDelete == null) && (mHandler != null)) {
                        mHandler.sendEmptyMessage(PatternConst.PATTERN_HANDLER_DELETE_CANCEL);
                    }
                }
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Clearing the field lets doDelete start a new deletion.
            mAsyncDelete = null;
            PatternConst.mPatternAdapter.setItems(PatternConst.mItemList);
            hideProgress();
        	PatternUtil.showToast(mActivity, mActivity.getString(R.string.deleted), Toast.LENGTH_SHORT);
        	PatternConst.PATTERN_CURRENT_THUMB_COUNT = PatternConst.mItemList.size();
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mAsyncDelete = null;
        }
    }
}
