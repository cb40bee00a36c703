/*
 * Starts MsgReceiveService on every broadcast this receiver gets, whatever the action, with an
 * explicit intent; if the service is already running, startService delivers the start again rather
 * than creating a second instance.
 */
package com.telvarex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ServiceReceiver extends BroadcastReceiver {

	private static final String TAG = "MyReceiver";
	private NotificationManager nm;
	NotificationManager manager = null;
	Notification.Builder mBuilder = null;


	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("MyReceiver", "ServiceReceiver - ");
		Intent intent_service=new Intent(context,MsgReceiveService.class);
		context.startService(intent_service);

	}



}
