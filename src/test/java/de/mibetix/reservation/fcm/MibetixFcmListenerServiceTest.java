/*
 * Passes RemoteMessage objects straight to onMessageReceived and reads the notifications that were
 * posted through ShadowNotificationManager. A message with a "news_page_id" data entry and a
 * notification part posts one notification, with its title and body, that opens MainActivity with
 * the page id as an extra. A missing body falls back to a default string, and a message without
 * the key or without the notification part posts nothing.
 */
package de.mibetix.reservation.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import de.mibetix.reservation.MainActivity;
import de.mibetix.reservation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MibetixFcmListenerServiceTest {
    /**
     * JUnit builds a new instance for each test, so each test creates its own service.
     */
    private final MibetixFcmListenerService service = Robolectric.buildService(MibetixFcmListenerService.class).create().get();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

    private static Map<String, String> newsPage() {
        Map<String, String> data = new HashMap<>();
        // The value passes through unchanged as the "news_page_id" extra of the intent that the
        // notification opens.
        data.put("news_page_id", "42");
        return data;
    }

    @Test
    public void newsMessageOpensMainActivityWithItsPage() {
        service.onMessageReceived(new RemoteMessage(newsPage(), new RemoteMessage.Notification("Neu im Salon", "Sommeraktion")));

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Neu im Salon", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sommeraktion", notification.extras.getString(Notification.EXTRA_TEXT));
        // The shadow gives the intent wrapped in the notification's PendingIntent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("42", opens.getStringExtra("news_page_id"));
    }

    @Test
    public void messageWithoutBodyShowsDefaultText() {
        // A null body makes the service use the new_message_body string as the text.
        service.onMessageReceived(new RemoteMessage(newsPage(), new RemoteMessage.Notification("Neu im Salon", null)));

        assertEquals(service.getString(R.string.new_message_body),
                notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void onlyNewsMessagesWithNotificationAreShown() {
        // The first message lacks the data key and the second lacks the notification part, so
        // neither posts anything.
        service.onMessageReceived(new RemoteMessage(new HashMap<String, String>(), new RemoteMessage.Notification("Hallo", "Text")));
        service.onMessageReceived(new RemoteMessage(newsPage(), null));

        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
