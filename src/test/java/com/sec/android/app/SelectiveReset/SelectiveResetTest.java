/*
 * Robolectric tests of the selective-reset flow, driven through the Phone helpers. A
 * SELECTIVE_RESET broadcast starts SelectiveResetApp, which holds a wake lock, disables the
 * keyguard and starts SelectiveResetService. Its update() empties every installed provider, sets
 * setup_wizard_has_run to 0, creates VERIFY_FILE and broadcasts DONE, which brings MASTER_CLEAR
 * three seconds later. The helpers must run in the order send, launchActivity, startService,
 * because each one takes the intent that the step before it queued.
 */
package com.sec.android.app.SelectiveReset;

import static android.os.Looper.getMainLooper;
import static com.sec.android.app.SelectiveReset.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SelectiveResetTest {

	/**
	 * The action that update() broadcasts last, and whose receipt schedules the master clear.
	 */
	private static final String DONE = "android.intent.action.SELECTIVE_RESET_DONE";

	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * A provider whose delete always throws, so a test can check that update() goes on past one
	 * failing provider.
	 */
	public static class RefusingProvider extends MemoryProvider {
		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Joins the action of every broadcast sent so far, each followed by a space, so equality with
	 * DONE + " " proves DONE was the only broadcast.
	 */
	private String broadcasts() {
		String actions = "";
		for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
			actions += intent.getAction() + " ";
		}
		return actions;
	}

	@Test
	public void selectiveResetStartsAppInNewTask() {
		send("android.intent.action.SELECTIVE_RESET");
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertEquals(SelectiveResetApp.class.getName(), started.getComponent().getClassName());
		// The start comes from a broadcast, outside any activity, so Android requires this flag.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void appHoldsWakeLockAndStartsServiceUntilDestroyed() {
		send("android.intent.action.SELECTIVE_RESET");
		ActivityController<SelectiveResetApp> app = launchActivity();
		// Keeps the activity's own lock, so its enabled state can be checked both before and after
		// destroy.
		KeyguardLock keyguardLock = ReflectionHelpers.getField(app.get(), "mKeyguardLock");
		assertTrue(app.get().getWindow().hasFeature(Window.FEATURE_LEFT_ICON));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(shadowOf(keyguardLock).isEnabled());
		assertEquals(SelectiveResetService.class.getName(),
				shadowOf(mApp).peekNextStartedService().getComponent().getClassName());

		// Destroying the activity must both release the wake lock and re-enable the keyguard.
		app.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(keyguardLock).isEnabled());
	}

	@Test
	public void startedServiceRunsUpdate() throws Exception {
		send("android.intent.action.SELECTIVE_RESET");
		launchActivity();
		startService();
		// the main looper has not run: update() ran on the service's own thread
		assertTrue(broadcasts().contains(DONE));
	}

	@Test
	public void updateErasesEverythingAndBroadcastsDone() {
		install(2, URIS);
		// Deleted first, so its existence afterwards proves that update() created it.
		VERIFY_FILE.delete();

		new SelectiveResetSettings(mApp).update();
		for (Uri uri : URIS) {
			assertEquals(0, rowsLeft(uri));
		}
		// The -1 default tells a missing setting apart from one set to 0.
		assertEquals(0, Settings.System.getInt(mApp.getContentResolver(), "setup_wizard_has_run", -1));
		assertTrue(VERIFY_FILE.exists());
		assertEquals(DONE + " ", broadcasts());
	}

	@Test
	public void updateFinishesWithoutCalendarProvider() {
		// Drops the last uri, Calendar.Events, so no provider answers for the calendar.
		install(2, Arrays.copyOf(URIS, URIS.length - 1));
		new SelectiveResetSettings(mApp).update();
		assertEquals(DONE + " ", broadcasts());
	}

	@Test
	public void refusedDeleteLeavesOtherProvidersErased() {
		install(2, URIS);
		// Replaces the first uri's provider after install, so only that authority refuses the
		// delete.
		Robolectric.setupContentProvider(RefusingProvider.class, URIS[0].getAuthority());
		new SelectiveResetSettings(mApp).update();
		for (int i = 1; i < URIS.length; i++) {
			assertEquals(0, rowsLeft(URIS[i]));
		}
		assertEquals(DONE + " ", broadcasts());
	}

	@Test
	public void doneBringsMasterClearAfterThreeSecondsNotBefore() {
		send(DONE);
		// Idling 2999 ms and then 1 ms pins the delay to exactly 3000 ms: the broadcast is absent
		// at the first point and present at the second.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2999));
		assertFalse(broadcasts().contains("android.intent.action.MASTER_CLEAR"));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(broadcasts().contains("android.intent.action.MASTER_CLEAR"));
	}
}
