/*
 * Feeds a thumbnail or folder grid as a list adapter: it inflates each cell from a layout
 * resource, sizes and places the cell's background, image and caption views, and hands the cell to
 * the BindData hook for its content. Three position-keyed tables hold per-item state: checked
 * positions toggled by clicks in check or delete mode, dimmed positions that ignore those clicks,
 * and dummy positions whose real image is still pending. getView and updateFinish drive image
 * loading. A short-lived thread waits for a non-empty visible window and then posts a pass to a
 * looper. That pass calls loadingImageData for each visible dummy cell, and ASyncEventHandler
 * messages stop the thread and retry every 100 ms while dummies remain. Call setView,
 * setGroupResourceInfo and setThumbnailListViews or setFolderListViews before the list asks for
 * views.
 */
package com.almero.app.displaypicker.thumbnail;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.displaypicker.R;

import java.util.Hashtable;
import java.util.Set;

/**
 * Serves as the listener for every cell it inflates, since getView calls setListener(this) on each
 * new cell. It also receives the visible-window report through the overridden updateFinish.
 */
public class ThumbnailListViewAdapter extends BaseAdapter implements ThumbnailListViewGroup.ListViewGroupListener, ThumbnailListView.ListViewAdapterListener
{
	private static final String LOG_TAG = "SkyThumbnailListViewAdapter";
	private static final boolean SHOW_LOG = false;

	/**
	 * Starts at -1, so the first setView reloads the drawables unless the view's theme is also -1.
	 */
	private int mTheme = -1;
	private Context mContext = null;
	/**
	 * Set together by setGroupResourceInfo; newGroupView inflates miResGroupID through this
	 * context's layout inflater.
	 */
	protected Context mResGroupContext = null;
	protected int miResGroupID = 0;
	/**
	 * Value returned by getCount, stored by setCount; it also bounds the select-all loops.
	 */
	protected int miTotalResourceCount= 0;
	protected ThumbnailListView mThumbnailListView = null;
	protected ThumbnailListViewListener mListener = null;
	/**
	 * Both tables use positions as keys and always store true, so only the presence of a key
	 * matters.
	 */
	protected Hashtable<Integer, Boolean> mCheckedItemTable = new Hashtable<Integer, Boolean>();
	protected Hashtable<Integer, Boolean> mDimmedItemTable = new Hashtable<Integer, Boolean>();
	private Drawable mCheckedImage = null;
	private Drawable mUncheckedImage = null;
	private Drawable mDimmedImage = null;
	private Drawable mDeleteCheckedImage = null;
	private Drawable mDeleteUncheckedImage = null;
	private Drawable mDeleteDimmedImage = null;
	private Drawable mUnselectThumbnailFrame = null;
	private Drawable mSelectThumbnailFrame = null;
	private Drawable mDisableThumbnailFrame = null;
	private Drawable mUnselectFolderFrame = null;
	private Drawable mSelectFolderFrame = null;
	protected Drawable mLoadingImage = null;
	protected Drawable mFolderLoadgingImage = null;
	protected Bitmap mFolderNoImage = null;
	protected Bitmap mThumbnailBrokenImage = null;
	protected Bitmap mFolderBrokenImage = null;
	/**
	 * Volatile because the loader thread polls it in its wait loop while the main thread and
	 * message handler write it.
	 */
	private volatile boolean mbRunImageLoading = false;
	private Thread mImageLoadingThread = null;
	/**
	 * Positions that still show a placeholder; while any remain, the stop/restart cycle keeps
	 * rescheduling loading.
	 */
	private Hashtable<Integer, Boolean> mSetDummyImageTable = new Hashtable<Integer, Boolean>();
	/**
	 * Handler() binds to the looper of the thread that constructs the adapter;
	 * backgroundLoadingImage replaces a null one with a main-looper handler.
	 */
	private Handler mImageLoadingHandler = new Handler();
	/**
	 * Visible window copied in updateFinish; mVisibleItemCount is volatile because the loader
	 * thread reads it.
	 */
	protected int mFirstVisibleItem = 0;
	protected volatile int mVisibleItemCount = 0;
	protected int mTotalItemCount = 0;
	
	/**
	 * Layout child IDs registered by setThumbnailListViews and setFolderListViews; the two flags
	 * below let getView refuse to build a cell before the matching IDs exist.
	 */
	protected int miThumbnailListBGViewID = 0;
	protected int miThumbnailListImageViewID = 0;
	protected int miThumbnailListTextViewID = 0;
	protected int miFolderListDividerViewID = 0;
	protected int miFolderListBGViewID = 0;
	protected int miFolderListImageViewID = 0;
	protected int miFolderListTextViewID = 0;
	protected boolean mbSetThumbnailListViewsID = false;
	protected boolean mbSetFolderListViewsID = false;
	/**
	 * Static, so all instances share it, and each constructor overwrites it with its own context's
	 * resources.
	 */
	private static Resources mResources;
	/**
	 * Written only by setDimState and read only for logging in setThumbnailListFrame.
	 */
	private boolean mDimState;
	private boolean mUseLongRatioThumb = false;

	/**
	 * What codes ASyncEventHandler handles: STOP ends the current thread and decides whether to
	 * retry, and RESTART starts a new thread when the list is idle.
	 */
	protected static final int MSG_STOP_THREAD = 1;
	protected static final int MSG_RESTART_THREAD = 2;
	
	public static final int THUMBNAIL_TEXT_COLOR_NORMAL = 0xFF000000;
	public static final int THUMBNAIL_TEXT_COLOR_SELECT = 0xFFE65014;

	/**
	 * Folder-cell geometry in units passed to ConvertPixel160. Worked layout: the 86x86 background
	 * sits at (35, 9), so it spans 35..121 by 9..95. The 63x63 image at (47, 25) sits 12 in from
	 * the background's left edge and 16 below its top. The caption at left 15, width 127 is
	 * centred under the background (centres 78.5 and 78) and starts at 100, below the background's
	 * bottom of 95.
	 */
	public static final int FOLDER_BG_WIDTH = 86;
	public static final int FOLDER_BG_HEIGHT = 86;

	public static final int FOLDER_PORTRAIT_TEXT_MARGIN_LEFT = 15;
	public static final int FOLDER_PORTRAIT_TEXT_MARGIN_TOP = 100;
	public static final int FOLDER_PORTRAIT_TEXT_WIDTH = 127;
	public static final int FOLDER_PORTRAIT_BG_MARGIN_LEFT = 35;
	public static final int FOLDER_PORTRAIT_BG_MARGIN_TOP = 9;
	public static final int FOLDER_PORTRAIT_IMAGE_MARGIN_LEFT = 47;
	public static final int FOLDER_PORTRAIT_IMAGE_MARGIN_TOP = 25;
	public static final int FOLDER_LANDSCAPE_TEXT_MARGIN_LEFT = 15;
	public static final int FOLDER_LANDSCAPE_TEXT_MARGIN_TOP = 100;
	public static final int FOLDER_LANDSCAPE_TEXT_WIDTH = 127;
	public static final int FOLDER_LANDSCAPE_BG_MARGIN_LEFT = 35;
	public static final int FOLDER_LANDSCAPE_BG_MARGIN_TOP = 9;
	public static final int FOLDER_LANDSCAPE_IMAGE_MARGIN_LEFT = 47;
	public static final int FOLDER_LANDSCAPE_IMAGE_MARGIN_TOP = 25;
	public static final int FOLDER_CHECK_BOX_MARGIN_LEFT = 83;
	public static final int FOLDER_CHECK_BOX_MARGIN_TOP = 58;
	public static final int FOLDER_IMAGE_WIDTH = 63;
	public static final int FOLDER_IMAGE_HEIGHT = 63;
	public static final int FOLDER_TEXT_HEIGHT = 17;
	public static final int FOLDER_TEXT_SIZE = 8;
	public static final int FOLDER_TEXT_COLOR = 0xFFE0E0E0;

	/**
	 * Alpha on a 0..255 scale, so dim mode at 100 draws at about 39% opacity (100 / 255).
	 */
	public static final int NORMAL_MODE_ALPHA_VALUE = 255;
	public static final int DIM_MODE_ALPHA_VALUE = 100;
	
	@Override
	protected void finalize() throws Throwable
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "finalize()");
		super.finalize();
	}

	/**
	 * Field initializers have already run, so both handlers and both runnables exist and the
	 * handlers are bound to this thread's looper. The constructor publishes the context's
	 * Resources to the static field and loads the default frames.
	 */
	public ThumbnailListViewAdapter(Context context)
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "ThumbnailListViewAdapter()");
		mContext = context;
		mResources = mContext.getResources();
		createResImage();
	}

	/**
	 * Nulls every drawable field so that the next createResImage, which only fills null fields,
	 * reloads them; the cached bitmaps are left alone.
	 */
	private void clearDrawable() {
		if(SHOW_LOG) Log.v(LOG_TAG, "clearDrawable");
		mCheckedImage = null;
		mUncheckedImage = null;
		mDimmedImage = null;
		mDeleteCheckedImage = null;
		mDeleteUncheckedImage = null;
		mDeleteDimmedImage = null;
		mUnselectThumbnailFrame = null;
		mSelectThumbnailFrame = null;
		mDisableThumbnailFrame = null;
		mUnselectFolderFrame = null;
		mSelectFolderFrame = null;
		mLoadingImage = null;
		mFolderLoadgingImage = null;
	}

	/**
	 * Tears the adapter down. Clearing the run flag first ends any waiting loader thread and makes
	 * any posted pass stop at its first check. Queued restarts are removed while the handler is
	 * still reachable. Afterwards the three tables are null until a setter recreates them, and
	 * setGroupResourceInfo will accept a new resource group.
	 */
	public void clearAll()
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "clearAll()");

		mbRunImageLoading = false;
		if (ASyncEventHandler != null && ASyncEventHandler.hasMessages(MSG_RESTART_THREAD))
		{
			ASyncEventHandler.removeMessages(MSG_RESTART_THREAD);
		}
		ASyncEventHandler = null;
		mImageLoadingHandler = null;
		mImageLoadingThread = null;
		mContext = null;
		mResGroupContext = null;
		mThumbnailListView = null;
		mListener = null;
		miResGroupID = 0;
		miTotalResourceCount= 0;
		mFirstVisibleItem = 0;
		mVisibleItemCount = 0;
		mTotalItemCount = 0;
		clearDrawable();

		// The recycled bitmaps are the ones getThumbnailBrokenImageData handed out, so callers
		// must not keep drawing them after this.
		if(mFolderNoImage != null) {
			mFolderNoImage.recycle();
			mFolderNoImage = null;
		}
		if(mThumbnailBrokenImage != null) {
			mThumbnailBrokenImage.recycle();
			mThumbnailBrokenImage = null;
		}
		if(mFolderBrokenImage != null) {
			mFolderBrokenImage.recycle();
			mFolderBrokenImage = null;
		}
		if(mCheckedItemTable != null)
		{
			mCheckedItemTable.clear();
		}
		mCheckedItemTable = null;
		if(mDimmedItemTable != null)
		{
			mDimmedItemTable.clear();
		}
		mDimmedItemTable = null;
		if(mSetDummyImageTable != null)
		{
			mSetDummyImageTable.clear();
		}
		mSetDummyImageTable = null;
	}

	/**
	 * Loads only the three thumbnail frames and the loading image, and only those still null, so
	 * repeated calls without clearDrawable reuse what is already loaded.
	 */
	private void createResImage()
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "createResImage()");
		if(mUnselectThumbnailFrame == null)
		{
			mUnselectThumbnailFrame = mResources.getDrawable(R.drawable.frame_thumb_default);
		}
		if(mSelectThumbnailFrame == null)
		{
			mSelectThumbnailFrame = mResources.getDrawable(R.drawable.frame_thumb_selected);
		}
		if(mDisableThumbnailFrame == null)
		{
			mDisableThumbnailFrame = mResources.getDrawable(R.drawable.frame_thumb_disable);
		}
		if(mLoadingImage == null)
		{
			mLoadingImage = mResources.getDrawable(R.drawable.img_loading_95);
		}
	}

	/**
	 * Reloads drawables only when the view's theme differs from the last one seen; the same theme
	 * keeps the current drawables.
	 */
	public void setView(ThumbnailListView v)
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "setView() v=" + v);
		mThumbnailListView = v;
		if (mTheme != v.getTheme()) {
			mTheme = v.getTheme();
			clearDrawable();
			createResImage();
		}

	}

	/**
	 * Needed before getView builds any non-folder cell; without it getView returns null for those
	 * view types.
	 */
	public void setThumbnailListViews(int BGViewID, int imageViewID, int textViewID)
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "setThumbnailListViews() BGViewID=" + BGViewID + ", imageViewID=" + imageViewID + ", textViewID=" + textViewID);
		miThumbnailListBGViewID = BGViewID;
		miThumbnailListImageViewID = imageViewID;
		miThumbnailListTextViewID = textViewID;
		mbSetThumbnailListViewsID = true;
	}

	/**
	 * Needed before getView builds a cell of view type 2, the folder layout; without it getView
	 * returns null there.
	 */
	public void setFolderListViews(int dividerViewID, int BGViewID, int imageViewID, int textViewID)
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "setFolderListViews() dividerViewID=" + dividerViewID + ", BGViewID=" + BGViewID + ", imageViewID=" + imageViewID + ", textViewID=" + textViewID);
		miFolderListDividerViewID = dividerViewID;
		miFolderListBGViewID = BGViewID;
		miFolderListImageViewID = imageViewID;
		miFolderListTextViewID = textViewID;
		mbSetFolderListViewsID = true;
	}

	/**
	 * groupClicked calls this listener on every click that is not returned early, so it must be
	 * set before cells can be clicked.
	 */
	public void SetNotifyCallback(ThumbnailListViewListener listener)
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "SetNotifyCallback()");
		mListener = listener;
	}

	/**
	 * First call wins and returns true; later calls return false and change nothing until clearAll
	 * nulls mResGroupContext.
	 */
	public boolean setGroupResourceInfo(Context context, int iID)
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "setGroupResourceInfo() context=" + context + ", iRes=" + iID);
		boolean bResult = false;

		// the resource group can be set only once
		if(mResGroupContext != null)
		{
			bResult = false;
		}
		else
		{
			mResGroupContext = context;
			miResGroupID = iID;
			bResult = true;
		}

		return bResult;
	}
	
	/**
	 * Only stores the count; the list picks it up the next time it calls getCount.
	 */
	public void setCount(int count) {
		miTotalResourceCount = count;
	}

	/**
	 * Chooses the long-ratio dimension resources in getView, and only for cells inflated after the
	 * change.
	 */
	public void setLongThumbnailMode(boolean flag)
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "setLongThumbnailMode() flag=" + flag + ", mUseLongRatioThumb=" + mUseLongRatioThumb);
		mUseLongRatioThumb = flag;
	}

	@Override
	public int getCount()
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "getCount() count=" + miTotalResourceCount);
		return miTotalResourceCount;
	}

	/**
	 * Positions are the only item identity here; content reaches cells through BindData rather
	 * than through getItem.
	 */
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Hook that doUpdateImage runs on the handler's looper for each visible dummy position. An
	 * override that loads the image should call removeDummyItem; otherwise the cell is not redrawn
	 * by the pass and the restart cycle keeps running.
	 */
	public void loadingImageData(ThumbnailListViewGroup v, int iPosition)
	{
	}

	/**
	 * Runs on the constructing thread's looper. STOP drops queued restarts, ends the thread, then
	 * either schedules a restart 100 ms later while dummies remain or redraws the list. Example:
	 * three dummies with one loaded leaves a count of two, so RESTART is queued again.
	 */
	protected Handler ASyncEventHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(SHOW_LOG) Log.v(LOG_TAG, "handleMessage() mVisibleItemCount=" + mVisibleItemCount + ", mbRunImageLoading=" + mbRunImageLoading);
			switch (msg.what)
			{
			case MSG_STOP_THREAD:
				// Removing earlier RESTART messages means this path leaves at most one restart
				// queued.
				if(ASyncEventHandler != null && ASyncEventHandler.hasMessages(MSG_RESTART_THREAD))
				{
					if(SHOW_LOG) Log.d(LOG_TAG, "ASyncEventHandler remove();");
					ASyncEventHandler.removeMessages(MSG_RESTART_THREAD);
				}
				stopImageLoadingThread();
				if(getDummyItemCount() > 0)
				{
					if(ASyncEventHandler != null)ASyncEventHandler.sendEmptyMessageDelayed(MSG_RESTART_THREAD, 100);
				}
				else
				{
					if(mThumbnailListView != null)mThumbnailListView.invalidateViews();
				}
				break;

			// Only an idle list starts a thread, and a touch scroll retries every 100 ms. In any
			// other state the cycle stops until getView next sees dummies with no thread.
			case MSG_RESTART_THREAD:
				if(SHOW_LOG) Log.v(LOG_TAG, "handleMessage()-MSG_RESTART_THREAD start");
				int ScrollState = mThumbnailListView.getScrollState();
				if(SHOW_LOG) Log.v(LOG_TAG, "updateVisibleItemInfo() SCROLL_STATE_IDLE mThumbnailListView=" + mThumbnailListView + ", ScrollState=" + ScrollState);
				if(mThumbnailListView != null && ScrollState == SCROLL_STATE_IDLE)
				{
					// Nothing left to load, so a redraw is enough and no thread is started.
					if(getDummyItemCount() == 0)
					{
						if(SHOW_LOG) Log.v(LOG_TAG, "updateVisibleItemInfo() mThumbnailListView.invalidateViews() ==> this time isn't start thread" );
						mThumbnailListView.invalidateViews();
					}
					else
					{
						if(SHOW_LOG) Log.v(LOG_TAG, "updateVisibleItemInfo() start thread" );
						// The flag must be set before the thread starts, or its wait loop exits at
						// once and the posted pass stops immediately.
						mbRunImageLoading = true;
						startImageLoadingThread();
					}
				}
				else if(mThumbnailListView != null && ScrollState == SCROLL_STATE_TOUCH_SCROLL)
				{
					if(getDummyItemCount()>0)
					{
						if(SHOW_LOG) Log.v(LOG_TAG, "if there was dummmy item, retry to send message" );
						if(ASyncEventHandler != null)ASyncEventHandler.sendEmptyMessageDelayed(MSG_RESTART_THREAD, 100);
					}
				}
				if(SHOW_LOG) Log.v(LOG_TAG, "handleMessage()-MSG_RESTART_THREAD end");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Body of the loader thread: the wait loop is described below, and once it ends the thread
	 * posts one pass and finishes.
	 */
	private Runnable doBackgroundLoadingImage = new Runnable()
	{
		@Override
		public void run()
		{
			if(SHOW_LOG) Log.v(LOG_TAG, "doBackgroundLoadingImage");
			// Waits in 20 ms steps until updateFinish has reported a non-empty visible window. An
			// interrupt from stopImageLoadingThread clears the run flag and queues a stop. A
			// cleared run flag, from there or from clearAll, ends the wait, and the posted pass
			// then sees the flag and stops at once.
			while(mVisibleItemCount == 0 && mbRunImageLoading)
			{
				if(SHOW_LOG) Log.v(LOG_TAG, "doBackgroundLoading() mVisibleItemCount=" + mVisibleItemCount);
				try {
					Thread.sleep(20);
				}catch(Exception e)
				{
					if(SHOW_LOG) Log.d(LOG_TAG, "Exception e=" + e);
					mbRunImageLoading = false;
					if(ASyncEventHandler != null)ASyncEventHandler.sendEmptyMessageDelayed(MSG_STOP_THREAD, 50);
				}
			}
			if(SHOW_LOG) Log.v(LOG_TAG, "doBackgroundLoading() mVisibleItemCount=" + mVisibleItemCount + ", mbRunImageLoading=" + mbRunImageLoading);
			// Called however the wait ended; the posted pass checks the run flag itself.
			backgroundLoadingImage();
		}
	};

	/**
	 * Hands the visible-cell pass to mImageLoadingHandler, because the pass touches views and must
	 * run on that handler's looper rather than on the loader thread.
	 */
	private void backgroundLoadingImage()
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "backgroundLoadingImage");
		// This runs on the loader thread, which has no looper of its own.
		if(mImageLoadingHandler == null){
			mImageLoadingHandler = new Handler(Looper.getMainLooper());
		}

		if (SHOW_LOG) Log.v(LOG_TAG, "backgroundLoadingImage() mVisibleItemCount=" + mVisibleItemCount + ", mTotalItemCount=" + mTotalItemCount);
		mImageLoadingHandler.post(doUpdateImage);
	}

	/**
	 * One loading pass over the visible cells, run on the handler's looper. Child index iCount
	 * maps to position iStartPos + iCount; for example, first visible 12 and count 6 visits
	 * positions 12..17. Finishing, failing or finding the list not idle clears the run flag and
	 * sends STOP 20 ms later, and STOP decides whether to try again.
	 */
	private Runnable doUpdateImage = new Runnable()
	{
		@Override
		public void run()
		{
			if (SHOW_LOG) Log.v(LOG_TAG, "runImageLoading()");
			// Snapshot of the window, so an updateFinish arriving during the pass cannot shift the
			// child-to-position mapping.
			int iStartPos = mFirstVisibleItem;
			int iVisibleCount = mVisibleItemCount;
			int iCount = 0;
			int ScrollState = SCROLL_STATE_IDLE;

			if(mThumbnailListView != null)
			{
				ScrollState = mThumbnailListView.getScrollState();
			}
			if (SHOW_LOG) Log.v(LOG_TAG, "Posted task for Image loading, ScrollState=" + ScrollState);

			if (ScrollState == SCROLL_STATE_IDLE)
			{
				while (iCount < iVisibleCount)
				{
					try
					{
						// Cleared by clearAll, by a fling in getView or by an interrupt during the
						// wait; the pass ends and STOP is queued.
						if (mbRunImageLoading == false)
						{
							if(ASyncEventHandler != null)ASyncEventHandler.sendEmptyMessageDelayed(MSG_STOP_THREAD, 20);
							break;
						}
						if(!isDummyItem(iStartPos + iCount)) {
							if (SHOW_LOG) Log.v(LOG_TAG, "ImageLoading, Skip. index=" + iCount + ", ScrollState=" + ScrollState + ", !isDummyItem(" + (iStartPos + iCount) + ")");
						} else {
							if(mThumbnailListView == null) break;
							int iViewType = mThumbnailListView.getViewType();
							if (SHOW_LOG) Log.v(LOG_TAG, "ImageLoading, dummy item=" + (iStartPos + iCount) + ", ScrollState=" + ScrollState + ", iViewType=" + iViewType);
							// getChildAt counts from the first visible child, which is why the
							// child index equals the offset from iStartPos.
							View view = mThumbnailListView.getChildAt(iCount);
							// Only visible ThumbnailListViewGroup children are loaded; other
							// children are skipped but still count toward the end of the pass.
							if (view instanceof ThumbnailListViewGroup && view.getVisibility() == View.VISIBLE) {
								ThumbnailListViewGroup mThumbnailLV = (ThumbnailListViewGroup)view;

								if (SHOW_LOG) Log.v(LOG_TAG, "loadingImageData(" + iCount + ", " + (iStartPos + iCount) + ")");
								loadingImageData(mThumbnailLV, iStartPos + iCount);
								if(SHOW_LOG) Log.v(LOG_TAG, "runImageLoading() i=" + iCount + ", already " + (iStartPos + iCount) + " thumbnail view! mThumbnailListView=" + mThumbnailListView + ", view=" + view);

								// Redraws only when the hook cleared the dummy flag, meaning a
								// real image is now in place.
								if(!isDummyItem(iStartPos + iCount)) {
									mThumbnailLV.postInvalidate();
								}
							}
						}

						// The last visible index ends the pass and lets STOP restart it if any
						// dummies remain anywhere.
						if (iCount == iVisibleCount - 1)
						{
							if (SHOW_LOG) Log.v(LOG_TAG, "runImageLoading() i=" + iCount + ", set mbRunImageLoading:true ==> false");
							mbRunImageLoading = false;

							if (ASyncEventHandler != null)
							{
								if (SHOW_LOG) Log.v(LOG_TAG, "runImageLoading() " + MSG_STOP_THREAD + ", sendEmptyMessageDelayed()");
								ASyncEventHandler.sendEmptyMessageDelayed(MSG_STOP_THREAD, 20);
							}
							break;
						}
						iCount++;
						continue;
					}
					catch (Exception e)
					{
						mbRunImageLoading = false;
						if (ASyncEventHandler != null)
						{
							ASyncEventHandler.sendEmptyMessageDelayed(MSG_STOP_THREAD, 20);
						}
						Log.e(LOG_TAG, "Exception : " + e);
						break;
					}
				}
			}
			else
			{
				if (SHOW_LOG) Log.v(LOG_TAG, "runImageLoading()-else :");
				mbRunImageLoading = false;
				if (ASyncEventHandler != null)
				{
					ASyncEventHandler.sendEmptyMessageDelayed(MSG_STOP_THREAD, 20);
				}
			}
		}
	};
	
	/**
	 * Starts a fresh thread named "Background" and raises its priority to NORM_PRIORITY + 2, which
	 * is 7, after it has started. The stored reference is replaced without stopping any earlier
	 * thread.
	 */
	protected boolean startImageLoadingThread()
	{
		mImageLoadingThread = new Thread(null, doBackgroundLoadingImage, "Background");
		mImageLoadingThread.start();
		mImageLoadingThread.setPriority(Thread.NORM_PRIORITY + 2);
		if(SHOW_LOG) Log.v(LOG_TAG, "startImageLoadingThread() mImageLoadingThread=" + mImageLoadingThread);
		return true;
	}

	/**
	 * Starts the stored thread only while it is still NEW; otherwise it builds a new one through
	 * startImageLoadingThread.
	 */
	protected boolean restartImageLoadingThread()
	{
		// A thread can be started only once.
		if (mImageLoadingThread == null || mImageLoadingThread.getState() != Thread.State.NEW)
		{
			startImageLoadingThread();
		}
		else
		{
			mImageLoadingThread.start();
			mImageLoadingThread.setPriority(Thread.NORM_PRIORITY + 2);
		}
		return true;
	}

	/**
	 * The interrupt can only break the 20 ms sleep of the wait loop; a pass already posted is
	 * stopped by the run flag instead. Dropping the reference lets getView see no thread and start
	 * a new one.
	 */
	protected void stopImageLoadingThread()
	{
		if(mImageLoadingThread != null && mImageLoadingThread.isAlive())
		{
			mImageLoadingThread.interrupt();
		}
		mImageLoadingThread = null;
	}

	/**
	 * Requires setView to have been called first, since it reads the stored list view directly.
	 */
	@Override
	public int getListViewType()
	{
		return mThumbnailListView.getViewType();
	}

	/**
	 * Creates the table lazily, which also restores it after clearAll; checking a position twice
	 * leaves one entry.
	 */
	public void setCheckedItem(int iItemIndex)
	{
		if(mCheckedItemTable == null)
		{
			mCheckedItemTable = new Hashtable<Integer, Boolean>();
		}
		mCheckedItemTable.put(iItemIndex, true);
	}

	/**
	 * Returns the table's live key set, so later checks and unchecks show through it; it is null
	 * after clearAll until a setter recreates the table.
	 */
	public Set<Integer> getCheckedItem()
	{
		return mCheckedItemTable == null ? null : mCheckedItemTable.keySet();
	}

	/**
	 * Marks positions 0..count-1, so a count of 4 checks 0, 1, 2 and 3. Keys outside that range
	 * stay, and nothing happens while the table is null.
	 */
	public void selectAllCheckedItem()
	{
		if(mCheckedItemTable != null)
		{
			for(int iCount = 0; iCount < miTotalResourceCount; iCount++)
			{
				if(mCheckedItemTable != null)
				{
					mCheckedItemTable.put(iCount , true);
				}
			}
		}
	}

	public void resetCheckedItem()
	{
		if(mCheckedItemTable != null)
		{
			mCheckedItemTable.clear();
		}
	}

	public boolean isCheckedItem(int iItemIndex)
	{
		return mCheckedItemTable != null && mCheckedItemTable.get(iItemIndex) != null;
	}

	//--------------------------------------------------------------------
	// replace the dimmed items with the given item list
	//--------------------------------------------------------------------
	public void setDimmedItemList(int[] iItemList)
	{
		int iCount = 0;
		int iTotalCount = iItemList.length;

		if(SHOW_LOG) Log.v(LOG_TAG, "setDimmedItemList() total=" + iTotalCount);

		if(mDimmedItemTable == null)
		{
			mDimmedItemTable = new Hashtable<Integer, Boolean>();
		}
		mDimmedItemTable.clear();

		for(iCount = 0; iCount < iTotalCount; iCount++)
		{
			if(mDimmedItemTable != null)
			{
				mDimmedItemTable.put(iItemList[iCount], true);
			}
		}
	}

	/**
	 * Dimmed positions make groupClicked return before toggling or notifying the listener.
	 */
	public void setDimmedItem(int iItemIndex)
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "setDimmedItem() " + iItemIndex);

		if(mDimmedItemTable == null)
		{
			mDimmedItemTable = new Hashtable<Integer, Boolean>();
		}
		mDimmedItemTable.put(iItemIndex, true);
	}

	/**
	 * Absent positions are ignored, so removing twice is harmless.
	 */
	public void removeDimmedItem(int iItemIndex)
	{
		if(isDimmedItem(iItemIndex) && mDimmedItemTable != null)
		{
			mDimmedItemTable.remove(iItemIndex);
		}
	}

	public Set<Integer> getDimmedItem()
	{
		return mDimmedItemTable == null ? null : mDimmedItemTable.keySet();
	}

	/**
	 * Dims positions 0..count-1, which makes every item ignore clicks in check and delete mode.
	 */
	public void selectAllDimmedItem()
	{
		if(mDimmedItemTable != null)
		{
			for(int iCount = 0; iCount < miTotalResourceCount; iCount++)
			{
				if(mDimmedItemTable != null)
				{
					mDimmedItemTable.put(iCount , true);
				}
			}
		}
	}

	public void resetDimmedItem()
	{
		if(mDimmedItemTable != null)
		{
			if(SHOW_LOG) Log.v(LOG_TAG, "resetDimmedItem() totalCount=" + mDimmedItemTable.size());
			mDimmedItemTable.clear();
		}
	}

	public boolean isDimmedItem(int iIndex)
	{
		return mDimmedItemTable != null && mDimmedItemTable.get(iIndex) != null;
	}

	/**
	 * A positive dummy count is what makes getView start a loader thread and makes STOP schedule
	 * restarts.
	 */
	public void setDummyItem(int iIndex)
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "setDummyItem() index=" + iIndex);
		if(mSetDummyImageTable == null)
		{
			mSetDummyImageTable = new Hashtable<Integer, Boolean>();
		}
		mSetDummyImageTable.put(iIndex, true);
	}

	/**
	 * Returns true only when the position was present and has been removed; an absent position
	 * returns false.
	 */
	public boolean removeDummyItem(int iIndex)
	{
		boolean bResult = false;
		if(mSetDummyImageTable != null && mSetDummyImageTable.get(iIndex) != null)
		{
			if(SHOW_LOG) Log.v(LOG_TAG, "removeDummyItem() index=" + iIndex + ", succeed");
			try
			{
				mSetDummyImageTable.remove(iIndex);
				bResult = true;
			}
			catch(Exception e)
			{
				Log.d(LOG_TAG, "removeDummyItem() => mSetDummyImageTable is null!");
			}
		}
		else
		{
			if(SHOW_LOG) Log.v(LOG_TAG, "removeDummyItem() index=" + iIndex + ", fail");
		}
		return bResult;
	}

	/**
	 * The only synchronized method here. Emptying the table makes the next STOP redraw the list
	 * instead of restarting the loader.
	 */
	public synchronized void resetDummyItem()
	{
		if(mSetDummyImageTable != null)
		{
			if(SHOW_LOG) Log.v(LOG_TAG, "resetDummyItem() totalCount=" + mSetDummyImageTable.size());
			mSetDummyImageTable.clear();
		}
	}

	public boolean isDummyItem(int iIndex)
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "isDummyItem() index=" + iIndex);
		return mSetDummyImageTable != null && mSetDummyImageTable.get(iIndex) != null;
	}

	/**
	 * Zero while the table is null, which stops the restart cycle.
	 */
	public int getDummyItemCount()
	{
		int iCount = 0;
		iCount = mSetDummyImageTable == null ? 0 : mSetDummyImageTable.size();
		return iCount;
	}

	/**
	 * Decodes the placeholder lazily and caches it, keeping one bitmap for view type 2 and another
	 * for all other types, both from the same resource. It returns null when no list view is set,
	 * and clearAll recycles both bitmaps.
	 */
	public Bitmap getThumbnailBrokenImageData()
	{
		if (SHOW_LOG) Log.v(LOG_TAG, "getThumbnailBrokenImageData()");
		Bitmap BitmapData = null;

		if(mThumbnailListView == null)
		{
			BitmapData = null;
		}
		else if(mThumbnailListView.getViewType() == 2)
		{
			if(mFolderBrokenImage == null)
			{
				mFolderBrokenImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.grid_list_thumb_default);
			}
			BitmapData = mFolderBrokenImage;
		}
		else //other view type
		{
			if(mThumbnailBrokenImage == null)
			{
				mThumbnailBrokenImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.grid_list_thumb_default);
			}
			BitmapData = mThumbnailBrokenImage;
		}

		if(SHOW_LOG) Log.v(LOG_TAG, "getThumbnailBrokenImageData() BitmapData=" + BitmapData);
		return BitmapData;
	}

	@Override
	public void setThumbnailListFrame(ThumbnailListViewGroup groupView, boolean bSelected, boolean bDimmed)
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "setThumbnailListFrame() groupView=" + groupView + ", bSelected=" + bSelected);
		if(groupView != null)
		{
			if (SHOW_LOG) Log.v(LOG_TAG, "setThumbnailListFrame() mDimState:" + mDimState);
			ImageView FrameView = (ImageView)groupView.findViewById(miThumbnailListBGViewID);
		}
	}

	/**
	 * Picks the selected or unselected folder frame; nothing changes when the group or its frame
	 * view is missing.
	 */
	@Override
	public void setFolderListFrame(ThumbnailListViewGroup groupView, boolean bSelected)
	{
		if (SHOW_LOG) Log.v(LOG_TAG, "setFolderListFrame() groupView=" + groupView + ", bSelected=" + bSelected);
		if (groupView != null)
		{
			ImageView FrameView = (ImageView)groupView.findViewById(miFolderListBGViewID);
			if (FrameView != null)
			{
				if(bSelected)
				{
					FrameView.setImageDrawable(mSelectFolderFrame);
				}
				else
				{
					FrameView.setImageDrawable(mUnselectFolderFrame);
				}
			}
		}
	}

	/**
	 * Zero when no list view is set.
	 */
	@Override
	public int getListColumnCount()
	{
		return (mThumbnailListView != null ? mThumbnailListView.getColumnCount() : 0);
	}

	/***************** User Data Bind Area Must Inherit Data Bind *****************/
	public void BindData(ThumbnailListViewGroup v, int iPostion, int iViewMode, boolean bChecked)
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "BindData() ViewMode=" + iViewMode + ", position=" + iPostion);
	}

	/**
	 * Hook receiving the pixel size getView has just computed for a newly inflated cell's image
	 * view, before that view is sized; it can be 0x0 when the context is null.
	 */
	public void getThumbnailImageSize(int iWidth, int iHeight)
	{
		if (SHOW_LOG) Log.v(LOG_TAG, "getThumbnailImageSize() iWidth=" + iWidth + ", iHeight=" + iHeight);
	}
	
	/**
	 * Stored only; no layout or alpha in this class reads it.
	 */
	public void setDimState(boolean dimState) {
		mDimState = dimState;
	}

	/**
	 * Builds or reuses a cell, binds it, then steers the loader by scroll state. Layout is applied
	 * only when a cell is first inflated; a recycled cell keeps the sizes and margins it was given
	 * then. A change of orientation, long-ratio mode or title mode therefore reaches only newly
	 * inflated cells. Any missing registration or child view makes it return null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "getView() position:" + position + ", convertView=" + convertView);
		ThumbnailListViewGroup v = null;

		if (mThumbnailListView == null)
		{
			if(SHOW_LOG) Log.v(LOG_TAG, "getView() return null!, mThumbnailListView is null");
			return null;
		}

		// Read once, so every branch below uses one consistent snapshot of the list's state.
		boolean bLandscapeMode = mThumbnailListView.isLandscaped();
		int ViewType = mThumbnailListView.getViewType();
		int ScrollState = mThumbnailListView.getScrollState();
		boolean SetViewTitleMode = mThumbnailListView.getViewTitleMode();

		if (convertView == null)
		{
			v = (ThumbnailListViewGroup)newGroupView();
			v.setListener(this);
			v.setListViewType(ViewType);
			v.setViewRect(bLandscapeMode);

			// View type 2 uses the fixed folder constants through ConvertPixel160; every other
			// type uses dimension resources.
			if (ViewType == 2)
			{
				if(mbSetFolderListViewsID == false)
				{
					if(SHOW_LOG) Log.v(LOG_TAG, "getView() return null4!, mbSetFolderListViewsID is false");
					return null;
				}
				ImageView BGView = (ImageView)v.findViewById(miFolderListBGViewID);
				if (BGView == null)
				{
					if(SHOW_LOG) Log.v(LOG_TAG, "getView() return null5, BGView is null!");
					return null;
				}
				// folder bg
				BGView.setMinimumWidth(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_BG_WIDTH));
				BGView.setMinimumHeight(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_BG_HEIGHT));
				BGView.setMaxWidth(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_BG_WIDTH));
				BGView.setMaxHeight(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_BG_HEIGHT));
				BGView.setPadding(0,0,0,0);
				// folder bg margin
				BGView.setBackgroundDrawable(mUnselectFolderFrame);
				// The layout params carry the size and margins only; with no alignment rules, each
				// child is positioned from the cell's top-left corner by its margins.
				ViewGroup.MarginLayoutParams marginCotent = new ViewGroup.MarginLayoutParams(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_BG_WIDTH), ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_BG_HEIGHT));
				if(!bLandscapeMode)
				{
					marginCotent.setMargins(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_PORTRAIT_BG_MARGIN_LEFT)
							, ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_PORTRAIT_BG_MARGIN_TOP), 0, 0);
				}
				else
				{
					marginCotent.setMargins(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_LANDSCAPE_BG_MARGIN_LEFT)
							, ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_LANDSCAPE_BG_MARGIN_TOP), 0, 0);
				}
				BGView.setLayoutParams(new RelativeLayout.LayoutParams(marginCotent));

				// folder image
				ImageView imageView = (ImageView)v.findViewById(miFolderListImageViewID);
				if (imageView == null)
				{
					if(SHOW_LOG) Log.v(LOG_TAG, "getView() return null3!, imageView is null");
					return null;
				}
				// The image is 63 units square; 86 - 63 = 23 units are split 12 left and 11 right
				// inside the background by the 47 - 35 margin.
				int miThumbnailWidth = ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_IMAGE_WIDTH);
				int miThumbnailHeight = ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_IMAGE_HEIGHT);
				getThumbnailImageSize(miThumbnailWidth, miThumbnailHeight);
				
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	 			imageView.setMinimumWidth(miThumbnailWidth);
	 			imageView.setMinimumHeight(miThumbnailHeight);
	 			imageView.setMaxWidth(miThumbnailWidth);
	 			imageView.setMaxHeight(miThumbnailHeight);
				imageView.setPadding(0,0,0,0);
				// folder image margin
				ViewGroup.MarginLayoutParams marginCotent1 = new ViewGroup.MarginLayoutParams(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_IMAGE_WIDTH), ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_IMAGE_HEIGHT));
				if(!bLandscapeMode)
				{
					marginCotent1.setMargins(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_PORTRAIT_IMAGE_MARGIN_LEFT)
							, ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_PORTRAIT_IMAGE_MARGIN_TOP), 0, 0);
				}
				else
				{
					marginCotent1.setMargins(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_LANDSCAPE_IMAGE_MARGIN_LEFT)
							, ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_LANDSCAPE_IMAGE_MARGIN_TOP), 0, 0);
				}
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(marginCotent1));

				// folder text
				TextView TextView = (TextView)v.findViewById(miFolderListTextViewID);
				if(TextView == null)
				{
					if(SHOW_LOG) Log.v(LOG_TAG, "getView() return null6!, TextView is null");
					return null;
				}
				// text size
				if(!bLandscapeMode)
				{
					TextView.setMinimumWidth(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_PORTRAIT_TEXT_WIDTH));
					TextView.setMaxWidth(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_PORTRAIT_TEXT_WIDTH));
				}
				else
				{
					TextView.setMinimumWidth(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_LANDSCAPE_TEXT_WIDTH));
					TextView.setMaxWidth(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_LANDSCAPE_TEXT_WIDTH));
				}
				TextView.setMinimumHeight(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_TEXT_HEIGHT));
				TextView.setMaxHeight(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_TEXT_HEIGHT));
				TextView.setPadding(0,0,0,0);
				TextView.setGravity(Gravity.CENTER);
				TextView.setTextColor(FOLDER_TEXT_COLOR);
				TextView.setTextSize(FOLDER_TEXT_SIZE);
				// folder text margin
				if(!bLandscapeMode)
				{
					ViewGroup.MarginLayoutParams marginCotent2 = new ViewGroup.MarginLayoutParams(
							ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_PORTRAIT_TEXT_WIDTH)
							, ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_TEXT_HEIGHT));
					marginCotent2.setMargins(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_PORTRAIT_TEXT_MARGIN_LEFT),
							ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_PORTRAIT_TEXT_MARGIN_TOP), 0, 0);
					TextView.setLayoutParams(new RelativeLayout.LayoutParams(marginCotent2));
				}
				else
				{
					ViewGroup.MarginLayoutParams marginCotent2 = new ViewGroup.MarginLayoutParams(
							ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_LANDSCAPE_TEXT_WIDTH)
							, ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_TEXT_HEIGHT));
					marginCotent2.setMargins(ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_LANDSCAPE_TEXT_MARGIN_LEFT), 
							ThumbnailListViewUtil.ConvertPixel160(mContext, FOLDER_LANDSCAPE_TEXT_MARGIN_TOP), 0, 0);
					TextView.setLayoutParams(new RelativeLayout.LayoutParams(marginCotent2));
				}
			}
			else //other view type
			{
				if(mbSetThumbnailListViewsID == false)
				{
					if(SHOW_LOG) Log.v(LOG_TAG, "getView() return null7!, mbSetThumbnailListViewsID is false");
					return null;
				}

				ImageView BGView = (ImageView)v.findViewById(miThumbnailListBGViewID);
				if (BGView == null)
				{
					if(SHOW_LOG) Log.v(LOG_TAG, "getView() return null8!, BGView is null");
					return null;
				}
				//thumbnail bg
				int bgWidth = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_bg_width);
				int bgHeight = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_bg_height);
				if (mUseLongRatioThumb) {
					bgWidth = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_bg_long_width);
					bgHeight = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_bg_long_height);
				}
				BGView.setMinimumWidth(bgWidth);
				BGView.setMinimumHeight(bgHeight);
				BGView.setMaxWidth(bgWidth);
				BGView.setMaxHeight(bgHeight);
				BGView.setPadding(0,0,0,0);
				//thumbnail bg margin
				ViewGroup.MarginLayoutParams marginCotent = new ViewGroup.MarginLayoutParams(bgWidth, bgHeight);
				// Left and right margins share one value, and top and bottom share one value,
				// except in landscape title mode, which has separate top and bottom resources. In
				// portrait title mode both stay 0.
				int adjustTop = 0;
				int adjustBottom = 0;
				if(!bLandscapeMode)
				{
					if (!SetViewTitleMode) {
						adjustTop = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_portrait_bg_margin_top);
						adjustBottom = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_portrait_bg_margin_top);
					}
					marginCotent.setMargins(ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_portrait_bg_margin_left), adjustTop,
							ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_portrait_bg_margin_left), adjustBottom);
				}
				else
				{
					if (!SetViewTitleMode) {
						adjustTop = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_landscape_bg_margin_top);
						adjustBottom = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_landscape_bg_margin_top);
					} else {
						adjustTop = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_landscape_bg_margin_top_text);
						adjustBottom = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_landscape_bg_margin_bottom_text);
					}
					marginCotent.setMargins(ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_landscape_bg_margin_left), adjustTop,
							ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_landscape_bg_margin_left), adjustBottom);
				}
				BGView.setLayoutParams(new RelativeLayout.LayoutParams(marginCotent));

				// thumbnail image
				ImageView imageView = (ImageView)v.findViewById(miThumbnailListImageViewID);
				if (imageView == null)
				{
					if(SHOW_LOG) Log.v(LOG_TAG, "getView() return null9!, imageView is null");
					return null;
				}
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// Stays 0x0 when mContext is null, and that size then also reaches the
				// getThumbnailImageSize hook.
				int miThumbnailWidth = 0;
				int miThumbnailHeight = 0;
				if (mContext != null) {
					miThumbnailWidth = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_image_width);
					miThumbnailHeight = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_image_height);
					if (mUseLongRatioThumb) {
						miThumbnailWidth = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_image_long_width);
						miThumbnailHeight = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_image_long_height);
					}
				}
				getThumbnailImageSize(miThumbnailWidth, miThumbnailHeight);
	 			imageView.setMinimumWidth(miThumbnailWidth);
	 			imageView.setMinimumHeight(miThumbnailHeight);
	 			imageView.setMaxWidth(miThumbnailWidth);
	 			imageView.setMaxHeight(miThumbnailHeight);
	 			imageView.setPadding(0,0,0,0);

	 			ViewGroup.MarginLayoutParams marginCotent1 = new ViewGroup.MarginLayoutParams(miThumbnailWidth, miThumbnailHeight);
	 			if(marginCotent1 != null)
	 			{
	 				adjustTop = 0;
	 				adjustBottom = 0;
	 				if(!bLandscapeMode)
	 				{
	 					if (!SetViewTitleMode) {
							adjustTop = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_portrait_image_margin_top);
							adjustBottom = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_portrait_image_margin_top);
	 					}
	 					marginCotent1.setMargins(ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_portrait_image_margin_left), adjustTop,
	 							ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_portrait_image_margin_left), adjustBottom);
	 				}
	 				else
	 				{
	 					if (!SetViewTitleMode) {
							adjustTop = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_landscape_image_margin_top);
							adjustBottom = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_landscape_image_margin_top);
	 					} else {
							adjustTop = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_landscape_image_margin_top_text);
							adjustBottom = ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_landscape_image_margin_bottom_text);
	 					}
	 					marginCotent1.setMargins(ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_landscape_image_margin_left), adjustTop,
	 							ThumbnailListViewUtil.getDimention(mContext, R.dimen.thumbnail_landscape_image_margin_left), adjustBottom);
	 				}
	 				imageView.setLayoutParams(new RelativeLayout.LayoutParams(marginCotent1));
	 			}

				TextView TextView = (TextView)v.findViewById(miThumbnailListTextViewID);
				if(TextView == null)
				{
					if(SHOW_LOG) Log.v(LOG_TAG, "getView() return null10!, TextView is null");
					return null;
				}
				// Without title mode the caption is removed from layout; in title mode it is left
				// as inflated.
				if (!SetViewTitleMode) {
					TextView.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			v = (ThumbnailListViewGroup)convertView;
			ImageView BGView;
			ImageView imageView;
			if (ViewType == 2)
			{
				BGView = (ImageView)v.findViewById(miFolderListBGViewID);
				if (BGView == null)
				{
					if(SHOW_LOG) Log.v(LOG_TAG, "getView() return null11!, BGView is null");
					return null;
				}
				imageView = (ImageView)v.findViewById(miFolderListImageViewID);
				if (imageView == null)
				{
					if(SHOW_LOG) Log.v(LOG_TAG, "getView() return null12, imageView is null");
					return null;
				}
			}
			else //other view type
			{
				BGView = (ImageView)v.findViewById(miThumbnailListBGViewID);
				if (BGView == null)
				{
					if(SHOW_LOG) Log.v(LOG_TAG, "getView() return null13!, BGView is null");
					return null;
				}

				imageView = (ImageView)v.findViewById(miThumbnailListImageViewID);
				if (imageView == null)
				{
					if(SHOW_LOG) Log.v(LOG_TAG, "getView() return null14!, imageView is null");
					return null;
				}
			}
			BGView.setAlpha(NORMAL_MODE_ALPHA_VALUE);
			imageView.setAlpha(NORMAL_MODE_ALPHA_VALUE);
		}

		int ViewMode = v.getViewMode();
		// Checked state counts only in check or delete mode; in other modes BindData always
		// receives false.
		boolean bChecked = (ViewMode == ThumbnailListViewGroup.VIEW_MODE_CHECK) || (ViewMode == ThumbnailListViewGroup.VIEW_MODE_DELETE) ? (mCheckedItemTable == null ? false : mCheckedItemTable.get(position) != null) : false;
		BindData(v, position, ViewMode, bChecked);

		// Once the list has scrolled off the top, position 0 stops counting as a dummy, so an
		// off-screen first item cannot keep the dummy count above zero.
		if (mFirstVisibleItem != 0 && isDummyItem(0))
		{
			removeDummyItem(0);
		}

		ViewMode = v.getViewMode();
		// A fling ends loading at once and drops queued restarts; the cycle resumes when getView
		// next runs outside a fling with dummies and no thread.
		if (ScrollState == SCROLL_STATE_FLING)
		{
			if (SHOW_LOG) Log.v(LOG_TAG, "SCROLL_STATE_FLING stop thread");
			if(mImageLoadingThread != null)
			{
				mbRunImageLoading = false;
				if (ASyncEventHandler != null && ASyncEventHandler.hasMessages(MSG_RESTART_THREAD))
				{
					ASyncEventHandler.removeMessages(MSG_RESTART_THREAD);
				}
				stopImageLoadingThread();
			}
		}
		else if(ScrollState != SCROLL_STATE_FLING && getDummyItemCount() > 0 && mImageLoadingThread == null)
		{
			if (SHOW_LOG) Log.v(LOG_TAG, "RESTART thread");
			mbRunImageLoading = true;
			startImageLoadingThread();
		}
		
		return v;
	}

	/**
	 * Hook run once per newly inflated cell, before getView configures it.
	 */
	protected void onCreateGroupFromXML(ThumbnailListViewGroup v)
	{
	}

	/**
	 * Requires setGroupResourceInfo first. The inflated root must be a ThumbnailListViewGroup, or
	 * the cast throws ClassCastException.
	 */
	protected View newGroupView()
	{
		LayoutInflater vi = (LayoutInflater)mResGroupContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(miResGroupID, null);

		onCreateGroupFromXML((ThumbnailListViewGroup)v);

		return v;
	}

	/**
	 * In check or delete mode, a click toggles the position in the checked table and swaps the
	 * check-box drawable for that mode, but a dimmed position or a missing list view returns
	 * before anything changes or is reported. Every other click, in any mode, reaches mListener.
	 */
	@Override
	public void groupClicked(ThumbnailListViewGroup v, int iPosition)
	{
		if(SHOW_LOG) Log.v(LOG_TAG, "groupClicked() v=" + v + ", iPosition=" + iPosition);
		if(v != null)
		{
			boolean bChecked = false;
			if (v.getViewMode() == ThumbnailListViewGroup.VIEW_MODE_CHECK)
			{
				bChecked = mDimmedItemTable == null ? false : isDimmedItem(iPosition);
				if(bChecked)
				{
					// dimmed image. can't change check value.
					return ;
				}

				// With no table, as after clearAll, nothing toggles, but the cell is still
				// invalidated and the listener still notified.
				if(mCheckedItemTable != null)
				{
					if(mThumbnailListView == null)
					{
						return;
					}
					bChecked = mCheckedItemTable.get(iPosition) != null;
					int iViewType = mThumbnailListView.getViewType();
					if(bChecked)
					{
						// already checked
						if(mCheckedItemTable != null)mCheckedItemTable.remove(iPosition);
						if(v.mCheckBoxView != null)
						{
							if(iViewType == 2)
							{
								v.mCheckBoxView.setImageDrawable(mUncheckedImage);
							}
							else
							{
								v.mCheckBoxView.setImageDrawable(mUncheckedImage);
							}
						}
						if(SHOW_LOG) Log.d(LOG_TAG, "groupClicked() index=" + iPosition + ", uncheck");
					}
					else
					{
						// insert position into check list
						setCheckedItem(iPosition);
						if(v.mCheckBoxView != null)
						{
							if(iViewType == 2)
							{
								v.mCheckBoxView.setImageDrawable(mCheckedImage);
							}
							else
							{
								v.mCheckBoxView.setImageDrawable(mCheckedImage);
							}
						}
						if(SHOW_LOG) Log.d(LOG_TAG, "groupClicked() index=" + iPosition + ", checked");
					}
				}
				v.invalidate();
			}
			else if (v.getViewMode() == ThumbnailListViewGroup.VIEW_MODE_DELETE)
			{
				bChecked = mDimmedItemTable == null ? false : isDimmedItem(iPosition);
				if(bChecked)
				{
					// dimmed image. can't change check value.
					return;
				}

				if(mCheckedItemTable != null)
				{
					if(mThumbnailListView == null)
					{
						return;
					}
					bChecked = mCheckedItemTable.get(iPosition) != null;
					int iViewType = mThumbnailListView.getViewType();
					if(bChecked)
					{
						// already checked
						if(mCheckedItemTable != null) mCheckedItemTable.remove(iPosition);
						if(v.mCheckBoxView != null)
						{
							if(iViewType == 2)
							{
								v.mCheckBoxView.setImageDrawable(mDeleteUncheckedImage);
							}
							else
							{
								v.mCheckBoxView.setImageDrawable(mDeleteUncheckedImage);
							}
						}
						if(SHOW_LOG) Log.d(LOG_TAG, "groupClicked() index=" + iPosition + ", uncheck");
					}
					else
					{
						// insert position into check list
						setCheckedItem(iPosition);
						if(v.mCheckBoxView != null)
						{
							if(iViewType == 2)
							{
								v.mCheckBoxView.setImageDrawable(mDeleteCheckedImage);
							}
							else
							{
								v.mCheckBoxView.setImageDrawable(mDeleteCheckedImage);
							}
						}
						if(SHOW_LOG) Log.d(LOG_TAG, "groupClicked() index=" + iPosition + ", checked");
					}
				}
				v.invalidate();
			}
			else
			{
				if(SHOW_LOG) Log.d(LOG_TAG, "click event, position=" + iPosition);
			}

			mListener.onItemClickEvent(iPosition, null);
		}
	}

	/**
	 * Hook called by updateFinish after the window fields are stored; the base version only logs.
	 */
	public void updateVisibleItemInfo(int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollState)
	{
		if (SHOW_LOG) Log.v(LOG_TAG, "updateVisibleItemInfo() firstVisibleItem=" + firstVisibleItem + ", visibleItemCount=" + visibleItemCount + ", totalItemCount=" + totalItemCount + ", scrollState=" + scrollState + ", mImageLoadingThread=" + mImageLoadingThread);
	}

	/**
	 * Stores the window the loader polls; the first non-zero mVisibleItemCount releases a waiting
	 * loader thread. The scroll state defaults to 0, which is SCROLL_STATE_IDLE, when no view is
	 * set.
	 */
	@Override
	public void updateFinish(int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (SHOW_LOG) Log.v(LOG_TAG, "updateFinish() firstVisibleItem=" + firstVisibleItem + ", visibleItemCount=" + visibleItemCount + ", totalItemCount=" + totalItemCount);
		int iScrollState = mThumbnailListView != null ? mThumbnailListView.getScrollState() : 0;

		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		mTotalItemCount = totalItemCount;

		updateVisibleItemInfo(firstVisibleItem, visibleItemCount, totalItemCount, iScrollState);
	}
	
	/**
	 * Unlike setView, this reloads the drawables unconditionally and also clears every check and
	 * dim. A later setView with the same theme then skips its reload.
	 */
	public void setTheme(int theme) {
		mTheme = theme;
		clearDrawable();
		createResImage();
		
		// clearAll leaves both tables null.
		if(mCheckedItemTable != null) mCheckedItemTable.clear();
		if(mDimmedItemTable != null) mDimmedItemTable.clear();
	}
}
