/*
 * Erases personal data through content providers, then marks the device for a fresh setup and
 * signals completion. update deletes all contacts, call logs, SMS, MMS and memos in bulk, and
 * deletes calendar events one by one by ID. It then sets setup_wizard_has_run to 0, creates the
 * verify file under /data/factory and broadcasts SELECTIVE_RESET_DONE. Steps run in order on the
 * caller's thread, and a failed delete does not stop the later ones.
 */
package com.sec.android.app.SelectiveReset;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Calendar;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 
 * [SelectiveResetSettings Settings Class]
 * 
 * Delete contacts, call logs, messages, memos and calendar events, reset the
 * setup wizard flag and create the verify file.
 */
public class SelectiveResetSettings {

	private static final String TAG = "SelectiveReset";
	private static final String ACTION_SELECTIVE_RESET_DONE = "android.intent.action.SELECTIVE_RESET_DONE";

	private Context mContext;
	private ContentResolver mResolver;

	private static File FACTORY_DIR = new File("/data/factory");
	private static File VERIFY_FILE = new File(FACTORY_DIR, ".selectiveverify");

	public SelectiveResetSettings(Context context) {
		mContext = context;
		mResolver = context.getContentResolver();
	}

	public void update() {

		Cursor cursor = null;
		int count = 0;

		count = deleteUri(ContactsContract.RawContacts.CONTENT_URI);
		Log.w(TAG, "Deleted Contacts : " + count);

		count = deleteUri(CallLog.Calls.CONTENT_URI);
		Log.w(TAG, "Deleted Call logs : " + count);

		count = deleteUri(Telephony.Sms.CONTENT_URI);
		Log.w(TAG, "Deleted SMS : " + count);

		count = deleteUri(Telephony.Mms.CONTENT_URI);
		Log.w(TAG, "Deleted MMS : " + count);

		count = deleteUri(Uri.parse("content://com.samsung.sec.android/memo/"));
		Log.w(TAG, "Deleted Memo : " + count);

		count = 0;

		// A null cursor from query throws NullPointerException at getCount. That leaves count at 0
		// and cursor null, so the loop and close are skipped.
		try {
			cursor = mResolver.query(Calendar.Events.CONTENT_URI,
					new String[] { BaseColumns._ID }, null, null, null);
			count = cursor.getCount();
		} catch (NullPointerException e) {
		}

		if (count > 0) {

			if (cursor.moveToFirst()) {
				// The loop runs count times, one row per ID. The logged count is the number of
				// rows found, not how many deletes succeeded.
				for (int i = 0; i < count; i++) {
					int eventId = cursor.getInt(0);
					deleteUri(ContentUris.withAppendedId(Calendar.Events.CONTENT_URI, eventId));
					cursor.moveToNext();
				}
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		Log.w(TAG, "Deleted Calendar : " + count);

		Log.i(TAG, "SETUP_WIZARD_HAS_RUN before : "
				+ Settings.System.getInt(mResolver,
						"setup_wizard_has_run", 999));
		Settings.System.putInt(mResolver,
				"setup_wizard_has_run", 0);
		Log.i(TAG, "SETUP_WIZARD_HAS_RUN after : "
				+ Settings.System.getInt(mResolver,
						"setup_wizard_has_run", 123));
		// mkdirs comes first so createNewFile has its parent directory; an existing file is left
		// as it is.
		FACTORY_DIR.mkdirs();

		if (!VERIFY_FILE.exists()) {
			try {
				VERIFY_FILE.createNewFile();
			} catch (IOException e) {
				Log.w(TAG, "File not created !!!", e);
			}
		}

		// Sent last, so the MASTER_CLEAR the receiver schedules from it follows every step above.
		Intent intent = new Intent(ACTION_SELECTIVE_RESET_DONE);
		mContext.sendBroadcast(intent);
	}

	private int deleteUri(Uri uri) {

		// Returned unchanged when the provider throws UnsupportedOperationException, in place of a
		// row count.
		int result = 99;

		try {
			result = mResolver.delete(uri, null, null);
		} catch (UnsupportedOperationException e) {
		}

		return result;
	}
}
