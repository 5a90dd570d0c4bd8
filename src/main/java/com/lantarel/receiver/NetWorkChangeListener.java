/*
 * Answers every broadcast it gets, whatever the intent holds, by sending an in-process local
 * broadcast whose action is read from the action_show_ad string resource.
 */
package com.lantarel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lantarel.startup.R;
import com.lantarel.util.RLog;

public class NetWorkChangeListener extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {

		
		RLog.e("Got network change request..");
		 String action = context.getResources().getString(R.string.action_show_ad);
		 Intent showAdIntent = new Intent(action);
		 LocalBroadcastManager.getInstance(context).sendBroadcast(showAdIntent);
	}

}
