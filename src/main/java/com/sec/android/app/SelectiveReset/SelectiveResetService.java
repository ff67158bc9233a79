/*
 * Started by SelectiveResetApp, it creates a new SelectiveResetSettings on each start and runs its
 * update on a new minimum-priority thread, so the erase stays off the main thread.
 */
package com.sec.android.app.SelectiveReset;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 
 * [SelectiveResetService Service Class]
 * 
 * Run SelectiveResetSettings.update() to erase personal data.
 */
public class SelectiveResetService extends Service {

	private static final String TAG = "SelectiveReset";

	SelectiveResetSettings mResetSettings;

	@Override
	public void onStart(Intent intent, int startId) {
		Log.w(TAG, "***** SelectiveResetService *****");

		mResetSettings = new SelectiveResetSettings(this);
		doUpdate();
	}

	private void doUpdate() {

		Thread thr = new Thread(new Runnable() {

			public void run() {

				mResetSettings.update();
			}
		});

		// MIN_PRIORITY is set before start, and the log reports the priority the thread actually
		// got.
		thr.setPriority(Thread.MIN_PRIORITY);
		Log.w(TAG, "Priority : " + thr.getPriority());

		thr.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
