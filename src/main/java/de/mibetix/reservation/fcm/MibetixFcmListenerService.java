/*
 * Builds a system notification from each incoming Firebase message's notification payload, with a
 * small news icon and the launcher icon as the large image. A tap starts MainActivity with the
 * message's "news_page_id" data value passed as an intent extra of the same name.
 */
package de.mibetix.reservation.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.mibetix.reservation.MainActivity;
import de.mibetix.reservation.R;

import java.util.Map;

public class MibetixFcmListenerService extends FirebaseMessagingService {
	
	@Override
	public void onMessageReceived(RemoteMessage message) {
    RemoteMessage.Notification notification = message.getNotification();
    // Data-only messages have no notification payload and are dropped here.
    if (notification == null) return;

    String messageTitle = notification.getTitle();
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
    
    notificationBuilder.setContentTitle(messageTitle)
       .setContentText(notification.getBody() == null ? getString(R.string.new_message_body) : notification.getBody());
    
    notificationBuilder.setSmallIcon(R.drawable.ic_icon_news);
    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

    Map<String, String> data = message.getData();
    
    // Only messages that point to a news page are shown as notification
    if (data.containsKey("news_page_id")) {
	    final String news_page_id = data.get("news_page_id");

	    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.putExtra("news_page_id", news_page_id);

	    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
	    // extras, so a tap carries the most recent news_page_id.
	    notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	    notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

	    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    if (notificationManager != null) {
		    // The fixed id 1000 makes a new news message replace the notification already shown
		    // instead of adding a second one.
		    notificationManager.notify(1000, notificationBuilder.build());
	    }
    }
	}
}
