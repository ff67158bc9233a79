/*
 * Keeps the screen on and the keyguard off while personal data is erased. onCreate wakes the
 * device, holds a bright screen wake lock, disables the keyguard and starts SelectiveResetService,
 * and onDestroy undoes both. The wake lock and keyguard lock are taken and released together, so
 * the isHeld check on the wake lock also guards the keyguard state.
 */
package com.sec.android.app.SelectiveReset;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.Window;

/**
 * 
 * [SelectiveResetApp Manager Class]
 * 
 * 1. Hold a screen wake lock and disable the keyguard. 2. Start
 * SelectiveResetService for erase personal data.
 */
public class SelectiveResetApp extends Activity {

	private static final String TAG = "SelectiveReset";

	private PowerManager mPowerManager = null;
	private WakeLock mWakeLock = null;

	private KeyguardManager mKeyguardManager = null;
	private KeyguardLock mKeyguardLock = null;

	@Override
	protected void onCreate(Bundle icicle) {
		Log.w(TAG, "***** SelectiveResetApp *****");
		super.onCreate(icicle);

		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		setContentView(R.layout.selective_reset);

		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired instead of only keeping it on.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, TAG);

		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager
				.newKeyguardLock("SelectiveReset Keyguard Lock");

		if (!mWakeLock.isHeld()) {
			Log.w(TAG, "ACQUIRE WAKELOCK");
			mWakeLock.acquire();
			mKeyguardLock.disableKeyguard();
		}

		startService(new Intent(this, SelectiveResetService.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mWakeLock.isHeld()) {
			Log.w(TAG, "RELEASE WAKELOCK");
			mWakeLock.release();
			mKeyguardLock.reenableKeyguard();
		}
	}

}
