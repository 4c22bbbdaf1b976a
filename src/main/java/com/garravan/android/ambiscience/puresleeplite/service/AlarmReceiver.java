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
            final String preset = intent.getStringExtra("ambi_sci_alarm_preset_key");

            if (preset != null) {
                ambiSciServiceIntent.putExtra("ambi_sci_alarm_preset_key", preset);
            } else if (intent.getBooleanExtra("ambi_sci_alarm_quit_app", false)) {
                ambiSciServiceIntent.putExtra("ambi_sci_alarm_quit_app", true);
            }
            context.startService(ambiSciServiceIntent);
        } catch (Exception e) {
            Log.e("AmbiSciService", Log.getStackTraceString(e));
        }
    }
}
