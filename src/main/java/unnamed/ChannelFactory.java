/*
 * Wraps the NotificationChannel constructor so that callers on API 26 or later can create a
 * channel in one call.
 */
package unnamed;

import android.app.NotificationChannel;

import androidx.annotation.RequiresApi;

/** Makes a notification channel (API 26+). */
@RequiresApi(26)
public final class ChannelFactory {

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
