// Stands in for the old platform's calendar contract, android.provider.Calendar,
// which no served android-all holds: hands on to CalendarContract.
package android.provider;

import android.net.Uri;

public final class Calendar {

	public static final class Events {
		public static final Uri CONTENT_URI = CalendarContract.Events.CONTENT_URI;
	}
}
