// Stands in for the phone that hosts the app, as the README's start command runs it.
package com.sec.android.app.SelectiveReset;

import static android.os.Looper.getMainLooper;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Calendar;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	static final Uri[] URIS = { ContactsContract.RawContacts.CONTENT_URI, CallLog.Calls.CONTENT_URI,
			Telephony.Sms.CONTENT_URI, Telephony.Mms.CONTENT_URI,
			Uri.parse("content://com.samsung.sec.android/memo/"), Calendar.Events.CONTENT_URI };

	static final File VERIFY_FILE = new File("/data/factory/.selectiveverify");

	/** A MemoryProvider of rows rows under each uri's authority. */
	static void install(int rows, Uri... uris) {
		for (Uri uri : uris) {
			Robolectric.setupContentProvider(MemoryProvider.class, uri.getAuthority());
			for (int i = 0; i < rows; i++) {
				getApplication().getContentResolver().insert(uri, new ContentValues());
			}
		}
	}

	static int rowsLeft(Uri uri) {
		Cursor cursor = getApplication().getContentResolver().query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** Sends action to the application as the system would. */
	static void send(String action) {
		getApplication().sendBroadcast(new Intent(action));
		shadowOf(getMainLooper()).idle();
	}

	/** Launches the activity that the app asked for. */
	static ActivityController<SelectiveResetApp> launchActivity() {
		return Robolectric.buildActivity(SelectiveResetApp.class,
				shadowOf(getApplication()).getNextStartedActivity()).setup();
	}

	/** Starts the service that the app asked for and, leaving the main looper unrun, waits until its thread posts. */
	static void startService() throws InterruptedException {
		Robolectric.buildService(SelectiveResetService.class,
				shadowOf(getApplication()).getNextStartedService()).create().startCommand(0, 1);
		ShadowLooper looper = shadowOf(getMainLooper());
		// Gives up after 500 sleeps of 10 ms, about five seconds, and returns even if the
		// service's thread never posted.
		for (int i = 0; i < 500 && looper.isIdle(); i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		install(Integer.getInteger("rows", 3), URIS);
		VERIFY_FILE.delete();

		send("android.intent.action.SELECTIVE_RESET");
		launchActivity();
		startService();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

		for (Uri uri : URIS) {
			System.out.println("Rows left in " + uri + " : " + rowsLeft(uri));
		}
		System.out.println("setup_wizard_has_run : "
				+ Settings.System.getInt(getApplication().getContentResolver(), "setup_wizard_has_run", -1));
		System.out.println(VERIFY_FILE + " exists : " + VERIFY_FILE.exists());
		for (Intent intent : shadowOf(getApplication()).getBroadcastIntents()) {
			System.out.println("Broadcast : " + intent.getAction());
		}
	}
}
