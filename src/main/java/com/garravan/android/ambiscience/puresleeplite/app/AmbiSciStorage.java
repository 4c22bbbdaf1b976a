/*
 * Keeps track and effect volumes, named presets and alarm or quit-app times in one private
 * SharedPreferences file. The constructor loads every stored preset whose key starts with the
 * preset prefix into a map keyed by preset name, dropping any that fail isValid. Preset writes and
 * deletes go to both the preferences and that map, under a lock on the map. Alarms refer to a
 * preset by name and are stored only for a preset already in the map. The quit-app methods read
 * and write the same hour and minute keys as the alarm.
 */
package com.garravan.android.ambiscience.puresleeplite.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garravan.android.ambiscience.puresleeplite.AmbiSciConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AmbiSciStorage {
    private static final String PREF_TRACK_VOLUME_KEY = "ambi_sci_track_volume_prefs";
    /**
     * Used when no volume was ever saved; the effects volume uses the same default of 50.
     */
    private static final int PREF_TRACK_VOLUME_DEFAULT = 50;
    private static final String PREF_EFFECTS_VOLUME_KEY = "ambi_sci_effects_volume_prefs";
    private static final int PREF_EFFECTS_VOLUME_DEFAULT = 50;
    private static final String PREF_SELECTED_PRESET_KEY = "ambi_sci_selected_preset";
    private static final String PREF_PRESET_KEY_PREFIX = "ambi_sci_presets_prefix_";
    private static final String PREF_ALARM_PRESET_KEY = "ambi_sci_alarm_preset_key";
    private static final String PREF_ALARM_HOUR_KEY = "ambi_sci_hour_key";
    /**
     * -1 is returned for hour and minute when no time is stored.
     */
    private static final int PREF_ALARM_HOUR_DEFAULT = -1;
    private static final String PREF_ALARM_MIN_KEY = "ambi_sci_mins_key";
    private static final int PREF_ALARM_MIN_DEFAULT = -1;
    private SharedPreferences mSettings;
    /**
     * One editor is reused by every method; each write path calls commit, which writes
     * synchronously before returning.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Keyed by getPresetName(), not by the preference key, and also used as the lock for preset
     * access.
     */
    private HashMap<String, MyPreset> mPresetMap;

    public AmbiSciStorage(Context context) {
        mSettings = context.getSharedPreferences(AmbiSciConstants.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
        mEditor = mSettings.edit();
        // Loading in the constructor means the map is ready before any getter is called on this
        // instance.
        loadPresets();
    }

    public void setTrackVolumePreference(int volume) {
        mEditor.putInt(PREF_TRACK_VOLUME_KEY, volume);
        mEditor.commit();
    }

    public int getTrackVolumePreference() {
        return mSettings.getInt(
                PREF_TRACK_VOLUME_KEY, PREF_TRACK_VOLUME_DEFAULT);
    }

    public void setEffectVolumePreference(int volume) {
        mEditor.putInt(PREF_EFFECTS_VOLUME_KEY, volume);
        mEditor.commit();
    }

    public int getEffectVolumePreference() {
        return mSettings.getInt(
                PREF_EFFECTS_VOLUME_KEY, PREF_EFFECTS_VOLUME_DEFAULT);
    }

    /**
     * A null preset or one with an empty storage name writes nothing. storePreset's own commit
     * also writes the selection key put just before it; the later commit covers the case where
     * storePreset skips a preset with an empty storage string.
     */
    public void setSelectedPreset(MyPreset currentPreset) {
        if (currentPreset != null) {
            String selectedPresetName = currentPreset.getStorageName();
            if (!TextUtils.isEmpty(selectedPresetName)) {
                // Kept by preset name, the key that getSelectedPreset looks up.
                mEditor.putString(PREF_SELECTED_PRESET_KEY, currentPreset.getPresetName());
                storePreset(currentPreset);
                mEditor.commit();
            }
        }
    }

    /**
     * Returns null when nothing is selected, when the name is not in the map, or when the mapped
     * preset fails isValid.
     */
    public MyPreset getSelectedPreset() {
        String selectedPresetName = mSettings.getString(PREF_SELECTED_PRESET_KEY, null);
        MyPreset result = getPreset(selectedPresetName);
        if (result != null && !result.isValid()) {
            result = null;
        }
        return result;
    }

    /**
     * Removes the preset's preference entry and, if it was the selected one, the selection key,
     * then drops it from the map; unknown names change nothing.
     */
    public void deletePreset(String presetName) {
        if (!TextUtils.isEmpty(presetName)) {
            synchronized (mPresetMap) {
                MyPreset preset = mPresetMap.get(presetName);
                if (preset != null) {
                    String presetKey = preset.getStorageName();
                    if (!TextUtils.isEmpty(presetName)) {
                        mEditor.remove(presetKey);
                        String selectedPresetName = mSettings.getString(PREF_SELECTED_PRESET_KEY, null);
                        if (presetName.equals(selectedPresetName)) {
                            mEditor.remove(PREF_SELECTED_PRESET_KEY);
                        }
                        mEditor.commit();
                    }
                    mPresetMap.remove(presetName);
                }
            }
        }
    }

    /**
     * Requires both a non-empty storage name and a non-empty storage string; the write and the map
     * update happen under one lock so readers see them together.
     */
    private void storePreset(MyPreset preset) {
        String presetKey = preset.getStorageName();
        if (!TextUtils.isEmpty(presetKey)) {
            String presetString = preset.getStorageString();
            if (!TextUtils.isEmpty(presetString)) {
                synchronized (mPresetMap) {
                    mEditor.putString(presetKey, presetString);
                    mEditor.commit();
                    // The map holds a new MyPreset built from the argument rather than the
                    // caller's object.
                    mPresetMap.put(preset.getPresetName(), new MyPreset(preset));
                }
            }
        }
    }

    /**
     * A null or empty name returns null without touching the map.
     */
    public MyPreset getPreset(String presetName) {
        MyPreset result = null;
        if (!TextUtils.isEmpty(presetName)) {
            synchronized (mPresetMap) {
                result = mPresetMap.get(presetName);
            }
        }
        return result;
    }

    /**
     * Names come out in HashMap iteration order, neither sorted nor in insertion order.
     */
    public String[] getStoredPresetNames() {
        synchronized (mPresetMap) {
            String[] presetNames = new String[mPresetMap.size()];
            return mPresetMap.keySet().toArray(presetNames);
        }
    }

    public int getStoredPresetCount() {
        synchronized (mPresetMap) {
            return mPresetMap.size();
        }
    }

    private void loadPresets() {
        // The map must exist before the synchronized block because it is the lock object.
        mPresetMap = new HashMap<String, MyPreset>();
        synchronized (mPresetMap) {
            Map<String, ?> settings = mSettings.getAll();
            if ((settings != null)  && (settings.size() > 0)) {
                Set<String> keySet = settings.keySet();
                for (String key : keySet) {
                    // Volume, selection and alarm keys lack the prefix and are skipped; prefixed
                    // values are cast to String.
                    if (!TextUtils.isEmpty(key) && (key.startsWith(PREF_PRESET_KEY_PREFIX))) {
                        MyPreset preset = new MyPreset((String) settings.get(key));
                        if (preset.isValid()) {
                            // Each entry is re-keyed by the preset name parsed from the stored
                            // string, so lookups use that name and not the preference key.
                            key = preset.getPresetName();
                            mPresetMap.put(key, preset);
                        }
                    }
                }
            }
        }
    }

    public String getAlarmPresetName() {
        return mSettings.getString(PREF_ALARM_PRESET_KEY, null);
    }

    /**
     * Returns null when no alarm preset name is stored or when that name is no longer in the map,
     * for example after deletePreset.
     */
    public MyPreset getAlarmPreset() {
        MyPreset result = null;
        String presetName = mSettings.getString(PREF_ALARM_PRESET_KEY, null);
        if (!TextUtils.isEmpty(presetName)) {
            result = mPresetMap.get(presetName);
        }
        return result;
    }

    public int getAlarmHour() {
        return mSettings.getInt(PREF_ALARM_HOUR_KEY, PREF_ALARM_HOUR_DEFAULT);
    }

    public int getAlarmMinutes() {
        return mSettings.getInt(PREF_ALARM_MIN_KEY, PREF_ALARM_MIN_DEFAULT);
    }

    /**
     * Stored only when the preset is valid and already in the map by name; otherwise the call does
     * nothing.
     */
    public void storeAlarm(MyPreset preset, int hourOfDay, int minutes) {
        String presetName = preset.getPresetName();
        if (preset.isValid() && mPresetMap.containsKey(presetName)) {
            mEditor.putString(PREF_ALARM_PRESET_KEY, presetName);
            mEditor.putInt(PREF_ALARM_HOUR_KEY, hourOfDay);
            mEditor.putInt(PREF_ALARM_MIN_KEY, minutes);
            mEditor.commit();
        }
    }

    public void deletePresetAlarm() {
        mEditor.remove(PREF_ALARM_PRESET_KEY);
        mEditor.remove(PREF_ALARM_HOUR_KEY);
        mEditor.remove(PREF_ALARM_MIN_KEY);
        mEditor.commit();
    }

    /**
     * Only the preset name decides this, whatever the stored hour and minute are.
     */
    public boolean isAlarmSet() {
        return (mSettings.getString(PREF_ALARM_PRESET_KEY, null) != null);
    }

    /**
     * Reads the same keys and defaults as getAlarmHour and getAlarmMinutes.
     */
    public int getQuitAppHour() {
        return mSettings.getInt(PREF_ALARM_HOUR_KEY, PREF_ALARM_HOUR_DEFAULT);
    }

    public int getQuitAppMinutes() {
        return mSettings.getInt(PREF_ALARM_MIN_KEY, PREF_ALARM_MIN_DEFAULT);
    }

    /**
     * Writes the hour and minute only, so isAlarmSet and the alarm preset name stay as they were.
     */
    public void storeQuitAppEvent(int hourOfDay, int minutes) {
        mEditor.putInt(PREF_ALARM_HOUR_KEY, hourOfDay);
        mEditor.putInt(PREF_ALARM_MIN_KEY, minutes);
        mEditor.commit();
    }

    /**
     * Removes the shared hour and minute keys while leaving any alarm preset name in place.
     */
    public void deleteQuitAppEvent() {
        mEditor.remove(PREF_ALARM_HOUR_KEY);
        mEditor.remove(PREF_ALARM_MIN_KEY);
        mEditor.commit();
    }
}
