// Stands in for the phone that hosts the app: fills the data providers, sends
// SELECTIVE_RESET as the system would, launches the activity and the service that
// the app asks for and runs the main looper on. Run: mvn -B -q test -Dtest=Phone -Drows=4
package com.sec.android.app.SelectiveReset;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	static final Uri[] URIS = { ContactsContract.RawContacts.CONTENT_URI, CallLog.Calls.CONTENT_URI,
			Telephony.Sms.CONTENT_URI, Telephony.Mms.CONTENT_URI,
			Uri.parse("content://com.samsung.sec.android/memo/"), Calendar.Events.CONTENT_URI };

	static final File VERIFY_FILE = new File("/data/factory/.selectiveverify");

	/** Registers a MemoryProvider under each authority that update() erases, holding rows rows. */
	static void install(int rows) {
		for (Uri uri : URIS) {
			Robolectric.setupContentProvider(MemoryProvider.class, uri.getAuthority());
			for (int i = 0; i < rows; i++) {
				RuntimeEnvironment.getApplication().getContentResolver().insert(uri, new ContentValues());
			}
		}
	}

	static int rowsLeft(Uri uri) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/** Waits for the service's thread to post its work, then runs the main looper. */
	static void runPosted() throws InterruptedException {
		ShadowLooper looper = shadowOf(getMainLooper());
		for (int i = 0; i < 500 && looper.isIdle(); i++) {
			Thread.sleep(10);
		}
		looper.idle();
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		install(Integer.getInteger("rows", 3));
		VERIFY_FILE.delete();

		app.sendBroadcast(new Intent("android.intent.action.SELECTIVE_RESET"));
		shadowOf(getMainLooper()).idle();
		Robolectric.buildActivity(SelectiveResetApp.class, shadowOf(app).getNextStartedActivity()).setup();
		Robolectric.buildService(SelectiveResetService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		runPosted();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

		for (Uri uri : URIS) {
			System.out.println("Rows left in " + uri + " : " + rowsLeft(uri));
		}
		System.out.println("setup_wizard_has_run : "
				+ Settings.System.getInt(app.getContentResolver(), "setup_wizard_has_run", -1));
		System.out.println(VERIFY_FILE + " exists : " + VERIFY_FILE.exists());
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			System.out.println("Broadcast : " + intent.getAction());
		}
	}
}
