/*
 * Logs the action of each received broadcast at debug level and does nothing else.
 */
package net.obmevia.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MediaScanFinishedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d("MediaScanFinishedReceiver", intent.getAction());

	}

}
