/*
 * Drives both ends of a selective reset. SELECTIVE_RESET opens SelectiveResetApp, which starts the
 * erase. SELECTIVE_RESET_DONE is broadcast once the erase finishes, and it schedules a
 * MASTER_CLEAR broadcast three seconds later through mHandler. Other actions are only logged.
 */
package com.sec.android.app.SelectiveReset;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

/**
 * 
 * [SelectiveResetReceiver Receiver Class]
 * 
 * Start SelectiveResetApp Activity on SELECTIVE_RESET and request a master
 * clear shortly after SELECTIVE_RESET_DONE.
 */
public class SelectiveResetReceiver extends BroadcastReceiver {

	private static final String TAG = "SelectiveReset";
	private static final String ACTION_SELECTIVE_RESET = "android.intent.action.SELECTIVE_RESET";
	private static final String ACTION_SELECTIVE_RESET_DONE = "android.intent.action.SELECTIVE_RESET_DONE";

	private Context mContext = null;
	private ContentResolver mResolver = null;
	private PowerManager mPowerManager = null;

	/**
	 * Message 3 sends MASTER_CLEAR with the context saved by the last onReceive. removeMessages
	 * drops any other queued copy, so one firing stands for all of them.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				mHandler.removeMessages(3);
				Log.w(TAG, "***** Wipe the /cache partition *****");
				mContext.sendBroadcast(new Intent("android.intent.action.MASTER_CLEAR"));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w(TAG, "***** SelectiveResetReceiver *****");

		mContext = context;
		mResolver = context.getContentResolver();
		mPowerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		String action = intent.getAction();

		if (action.equals(ACTION_SELECTIVE_RESET)) {
			Intent i = new Intent(context, SelectiveResetApp.class);
			// Needed because a receiver's context is not an Activity and has no task to start the
			// activity into.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else if (action.equals(ACTION_SELECTIVE_RESET_DONE)) {
			// A 3000 ms delay; the message carries nothing but what = 3.
			mHandler.sendEmptyMessageDelayed(3, 3000L);
		}

		Log.w(TAG, action);
	}
}
