/*
 * Reacts to a phone-state broadcast. While the app is running and its service is bound, a ringing
 * state makes the service stop all players. When the app is not running, it calls
 * AmbiSciService.killService instead.
 */
package com.garravan.android.ambiscience.puresleeplite.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garravan.android.ambiscience.puresleeplite.IAmbiSciService;
import com.garravan.android.ambiscience.puresleeplite.service.AmbiSciService;

public class CallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{

		if (AmbiSciApp.isAppRunning())
		{
			IAmbiSciService service = AmbiSciApp.getApp(context).getService();
			if (service != null)
			{
				try
				{
					String extra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
					// Only the ringing state acts; other phone states are ignored.
					if (extra.equals(TelephonyManager.EXTRA_STATE_RINGING))
					{
						service.stopAllPlayers();
					}
				} catch (RemoteException e)
				{
					Log.e("AmbiSci", Log.getStackTraceString(e));
				}
			}

		} else
		{
			AmbiSciService.killService(context);
		}

	}

}
