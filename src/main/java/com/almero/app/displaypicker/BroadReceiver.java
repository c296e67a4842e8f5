/*
 * Registers a caller-supplied BroadcastReceiver on the given context for four PatternConst
 * thumbnail-edit and first-loading actions, and unregisters it.
 */
package com.almero.app.displaypicker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class BroadReceiver
{
	private static final boolean DEBUG_MSG = false;
	private static final String LOG_TAG = "BroadReceiver";
	private BroadcastReceiver mRecv;
	private Context mContext;
	private IntentFilter intentFilter;
	
	
	BroadReceiver(Context activitycontext)
	{
		mContext = activitycontext;	
		intentFilter = new IntentFilter(PatternConst.ACTION_PATTERN_ENTER_THUMB_EDIT);
		intentFilter.addAction(PatternConst.ACTION_PATTERN_EXIT_THUMB_EDIT);
		intentFilter.addAction(PatternConst.ACTION_PATTERN_DELETE_THUMB_EDIT);
		intentFilter.addAction(PatternConst.ACTION_PATTERN_FIRSTLOADING_DONE);
	}
	
	/**
	 * Stores the receiver even when it is null, but registers only when the context, receiver and
	 * filter are all non-null.
	 */
	public void regRecv(BroadcastReceiver recv)
	{
		mRecv = recv;
		if (mContext != null && mRecv != null && intentFilter != null)
			mContext.registerReceiver(mRecv, intentFilter);
	}
	/**
	 * Unregisters the receiver last passed to regRecv; mRecv is kept afterwards.
	 */
	public void unregRecv()
	{
		if (mContext != null && mRecv != null)
		{
			mContext.unregisterReceiver(mRecv);
		}
	}
	
}
