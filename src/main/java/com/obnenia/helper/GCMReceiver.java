/*
 * Handles two push broadcast actions: a registration broadcast stores the delivered registration
 * id in the app preferences, and a message broadcast raises a static counter, shows it in
 * HomeActivity's count view, opens AlertPopupActivity and posts a notification that opens
 * NotificationActivity. The counter is static, so it lasts only as long as the process. Any
 * exception in the message path is printed and dropped.
 */
package com.obnenia.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;

import com.obnenia.R;
import com.obnenia.home.AlertPopupActivity;
import com.obnenia.home.HomeActivity;
import com.obnenia.home.NotificationActivity;

public class GCMReceiver extends BroadcastReceiver {
	public static int numMessages =0;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {

			String registrationId = intent.getStringExtra("registration_id");
			// Stored under the key spelled REGISTRAION_ID, so readers must use the same spelling;
			// until then the lookup returns the text "null".
			Constant.setApplicationPreferences(context, "REGISTRAION_ID", registrationId);
			System.out.println("GCMReceiver ="+registrationId);
		}

		else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) 
		{
			try
			{
				numMessages = numMessages+1;
				if(numMessages==0)
					HomeActivity.txtNotificationCount.setText("");
				else
					HomeActivity.txtNotificationCount.setText(String.valueOf(numMessages));

				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager notificationManager =(NotificationManager) context.getSystemService(ns);
				int icon = R.drawable.ic_launcher;    
				long when = System.currentTimeMillis();

				Intent notificationIntent     = new Intent(context,  NotificationActivity.class);

				String strAlert = intent.getStringExtra("message");
				String strTitle ="Janta Choupal";


				Intent intentPopupAlert = new Intent(context, AlertPopupActivity.class);
				intentPopupAlert.putExtra("utilityMessage",strAlert);
				intentPopupAlert.putExtra("utilityTitle",strTitle);
				// A receiver's context is not an Activity, so starting an activity from here needs
				// FLAG_ACTIVITY_NEW_TASK.
				intentPopupAlert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentPopupAlert);

				PendingIntent uPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,0);
				Notification notification = new Notification(icon, strAlert,when);
				notification.number = numMessages;
				notification.flags|=Notification.FLAG_AUTO_CANCEL;
				long[] vibrate = {0,100,200,300};
				notification.vibrate =vibrate;
				notification.ledARGB =Color.RED;
				notification.ledOffMS =300;
				notification.ledOnMS =300;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				// Silent mode keeps only the red light set above, vibrate mode adds the default
				// vibration, and normal mode adds the default sound.
				switch (am.getRingerMode()) {
				case AudioManager.RINGER_MODE_SILENT:
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					notification.defaults |= Notification.DEFAULT_SOUND;
					break;
				}
				notification.setLatestEventInfo(context, strTitle, strAlert,uPendingIntent);
				// The fixed NOTIFICATION_ID makes each message replace the previous notification,
				// and notification.number carries the running count.
				notificationManager.notify(Constant.NOTIFICATION_ID, notification);

			}catch(Exception e)
			{
				e.printStackTrace();
			}              
		}
	}
}
