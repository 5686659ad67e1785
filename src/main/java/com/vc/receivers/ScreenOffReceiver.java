/*
 * Turns screen-off and screen-on broadcasts into ScreenEvent posts on the default EventBus. true
 * means the screen went off and false means it came on; other or null actions are ignored.
 */
package com.vc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vc.intent.ScreenEvent;

import de.greenrobot.event.EventBus;

public class ScreenOffReceiver extends BroadcastReceiver {


	@Override
	public void onReceive( Context context, Intent intent ) {

		String actionStr = intent.getAction();

		if( actionStr != null && actionStr.equalsIgnoreCase( Intent.ACTION_SCREEN_OFF ) ){
			EventBus.getDefault().post(new ScreenEvent(true));
		}
		else if( actionStr != null && actionStr.equalsIgnoreCase( Intent.ACTION_SCREEN_ON ) ){
			EventBus.getDefault().post(new ScreenEvent(false));
		}
	}

}
