/*
 * Forwards an alarm broadcast to the app's service by building an explicit intent for the service
 * component and copying over either the preset name or, when there is none, the quit flag; any
 * exception is only logged.
 */
package com.garravan.android.ambiscience.puresleeplite.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garravan.android.ambiscience.puresleeplite.AmbiSciConstants;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            Intent ambiSciServiceIntent = new Intent().setComponent(AmbiSciConstants.AMBISCI_SERVICE_COMPONENT);
            final String preset = intent.getStringExtra(AmbiSciConstants.ALARM_PRESET_KEY);

            // A preset takes precedence, and the quit flag is forwarded only when no preset is
            // present and the incoming flag is true; with neither, the service starts with no
            // extras.
            if (preset != null) {
                ambiSciServiceIntent.putExtra(AmbiSciConstants.ALARM_PRESET_KEY, preset);
            } else if (intent.getBooleanExtra(AmbiSciConstants.ALARM_QUIT_APPLICATION, false)) {
                ambiSciServiceIntent.putExtra(AmbiSciConstants.ALARM_QUIT_APPLICATION, true);
            }
            context.startService(ambiSciServiceIntent);
        } catch (Exception e) {
            Log.e("AmbiSciService", Log.getStackTraceString(e));
        }
    }
}
