/*
 * Holds one saved sound mix: a preset name, a main track and an effect, up to two extra sounds,
 * and a volume for each. The same nine fields move between three forms. A Parcel is written and
 * read in one fixed order. A "###"-joined storage string is built by getStorageString and split
 * again by the String constructor. Copies come from the copy constructor or from update. isValid
 * guards storage and update, and needs a name, a track, an effect and 0 to 100 volumes for those
 * two; isSavable drops the name check, which useDefaultName can then fill.
 */
package com.garravan.android.ambiscience.puresleeplite.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garravan.android.ambiscience.puresleeplite.AmbiSciConstants;

public class MyPreset implements Parcelable
{
	/**
	 * Separator between stored fields. String.split reads it as a regex, and with no special
	 * characters it matches literally. A name that contains it changes the field count that
	 * parseFromString sees.
	 */
	private static final String FIELD_DELIMITER	= "###";
	private static final String AND_SYMBOL		= " & ";

	/**
	 * Sound1 and sound2 are optional, and a null name marks one as unused. No setter checks a
	 * volume; only isValid and isSavable require 0 to 100, and only for track and effect.
	 */
	String	mPresetName;
	String	mTrackName;
	int		mTrackVolume;
	String	mEffectName;
	int		mEffectVolume;
	String	mSound1Name;
	int		mSound1Volume;
	String	mSound2Name;
	int		mSound2Volume;

	public MyPreset(
			String preset_name,
			String track_name, int track_volume,
			String effect_name, int effect_volume,
			String sound1_name, int sound1_volume,
			String sound2_name, int sound2_volume
	)
	{
		mPresetName = preset_name;
		mTrackName = track_name;
		mTrackVolume = track_volume;
		mEffectName = effect_name;
		mEffectVolume = effect_volume;
		mSound1Name = sound1_name;
		mSound1Volume = sound1_volume;
		mSound2Name = sound2_name;
		mSound2Volume = sound2_volume;
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Changing one without the other shifts every
	 * later field.
	 */
	public MyPreset(Parcel source)
	{
		mPresetName = source.readString();
		mTrackName = source.readString();
		mTrackVolume = source.readInt();
		mEffectName = source.readString();
		mEffectVolume = source.readInt();
		mSound1Name = source.readString();
		mSound1Volume = source.readInt();
		mSound2Name = source.readString();
		mSound2Volume = source.readInt();
	}

	/**
	 * On a null or empty string nothing is parsed, so names stay null and volumes stay 0, not
	 * DEFAULT_VOLUME_PREFERENCE as in the no-argument constructor.
	 */
	public MyPreset(String preset)
	{
		if (!(TextUtils.isEmpty(preset)))
		{
			parseFromString(preset);
		}
	}

	public MyPreset(MyPreset preset)
	{
		mPresetName = preset.mPresetName;
		mTrackName = preset.mTrackName;
		mTrackVolume = preset.mTrackVolume;
		mEffectName = preset.mEffectName;
		mEffectVolume = preset.mEffectVolume;
		mSound1Name = preset.mSound1Name;
		mSound1Volume = preset.mSound1Volume;
		mSound2Name = preset.mSound2Name;
		mSound2Volume = preset.mSound2Volume;
	}

	/**
	 * Leaves the same state as reset().
	 */
	public MyPreset()
	{
		mPresetName = null;
		mTrackName = null;
		mTrackVolume = AmbiSciConstants.DEFAULT_VOLUME_PREFERENCE;
		mEffectName = null;
		mEffectVolume = AmbiSciConstants.DEFAULT_VOLUME_PREFERENCE;
		mSound1Name = null;
		mSound1Volume = AmbiSciConstants.DEFAULT_VOLUME_PREFERENCE;
		mSound2Name = null;
		mSound2Volume = AmbiSciConstants.DEFAULT_VOLUME_PREFERENCE;
	}

	/**
	 * This overloads rather than overrides Object.equals. A null preset, track or effect name on
	 * this side makes the result false; sound names are equal when both are null. The argument
	 * must be non-null.
	 */
	public boolean equals(MyPreset preset)
	{
		return (
				mPresetName != null && mPresetName.equals(preset.mPresetName) &&
				mTrackName != null && mTrackName.equals(preset.mTrackName) &&
				mTrackVolume == preset.mTrackVolume &&
				mEffectName != null && mEffectName.equals(preset.mEffectName) &&
				mEffectVolume == preset.mEffectVolume &&
				TextUtils.equals(mSound1Name, preset.mSound1Name) &&
				mSound1Volume == preset.mSound1Volume &&
				TextUtils.equals(mSound2Name, preset.mSound2Name) &&
				mSound2Volume == preset.mSound2Volume);
	}

	/**
	 * Field positions are fixed: name, track, track volume, effect, effect volume, then optional
	 * name/volume pairs. For "Night###Rain###80###Fan###50" the split gives 5 fields, so both
	 * sounds are cleared. The input needs at least 5 fields, and a non-numeric volume lets
	 * NumberFormatException escape the constructor.
	 */
	private void parseFromString(String preset)
	{
		String[] presetArray = preset.split(FIELD_DELIMITER);
		if (presetArray.length != 0)
		{
			mPresetName = presetArray[0];
			mTrackName = presetArray[1];
			mTrackVolume = Integer.parseInt(presetArray[2]);
			mEffectName = presetArray[3];
			mEffectVolume = Integer.parseInt(presetArray[4]);
			// Counts of 6, 8 or more than 9 match no branch and leave both sound pairs as they
			// were.
			if (presetArray.length == 5) // No sound1 and sound2
			{
				mSound1Name = null;
				mSound1Volume = AmbiSciConstants.DEFAULT_VOLUME_PREFERENCE;
				mSound2Name = null;
				mSound2Volume = AmbiSciConstants.DEFAULT_VOLUME_PREFERENCE;
			} else if (presetArray.length == 7) // sound1 exists and sound2 doesn't exist
			{
				mSound1Name = presetArray[5];
				mSound1Volume = Integer.parseInt(presetArray[6]);
				mSound2Name = null;
				mSound2Volume = AmbiSciConstants.DEFAULT_VOLUME_PREFERENCE;
			} else if (presetArray.length == 9) // sound1 and sound2 exist
			{
				// getStorageString writes an empty sound1 name when only sound2 is set.
				// "...###50######40###Birds###30" still splits into 9 fields because split keeps
				// inner empty strings, so sound1Name becomes "".
				mSound1Name = presetArray[5];
				mSound1Volume = Integer.parseInt(presetArray[6]);
				mSound2Name = presetArray[7];
				mSound2Volume = Integer.parseInt(presetArray[8]);
			}
		}
	}

	public int describeContents()
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	public void setPresetName(String presetName)
	{
		mPresetName = presetName;
	}

	public void setTrackName(String trackName)
	{
		mTrackName = trackName;
	}

	public void setTrackVolume(int volume)
	{
		mTrackVolume = volume;
	}

	public void setEffectName(String effectName)
	{
		mEffectName = effectName;
	}

	public void setEffectVolume(int volume)
	{
		mEffectVolume = volume;
	}

	public void setSound1Name(String sound1Name)
	{
		mSound1Name = sound1Name;
	}

	public void setSound1Volume(int volume)
	{
		mSound1Volume = volume;
	}

	public void setSound2Name(String sound2Name)
	{
		mSound2Name = sound2Name;
	}

	public void setSound2Volume(int volume)
	{
		mSound2Volume = volume;
	}

	public String getPresetName()
	{
		return mPresetName;
	}

	public String getTrackName()
	{
		return mTrackName;
	}

	public int getTrackVolume()
	{
		return mTrackVolume;
	}

	public String getEffectName()
	{
		return mEffectName;
	}

	public int getEffectVolume()
	{
		return mEffectVolume;
	}

	public String getSound1Name()
	{
		return mSound1Name;
	}

	public int getSound1Volume()
	{
		return mSound1Volume;
	}

	public String getSound2Name()
	{
		return mSound2Name;
	}

	public int getSound2Volume()
	{
		return mSound2Volume;
	}

	public void useDefaultName()
	{
	    // For track Rain, effect Fan and sounds Birds and Waves, the name becomes "Rain & Fan &
	    // Birds & Waves".
	    StringBuffer name = new StringBuffer(mTrackName);
		name.append(AND_SYMBOL).append(mEffectName).append(AND_SYMBOL).append(mSound1Name).append(AND_SYMBOL).append(mSound2Name);
		mPresetName = name.toString();
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		// The order must match the Parcel constructor, and writeString accepts null names.
		dest.writeString(mPresetName);
		dest.writeString(mTrackName);
		dest.writeInt(mTrackVolume);
		dest.writeString(mEffectName);
		dest.writeInt(mEffectVolume);
		dest.writeString(mSound1Name);
		dest.writeInt(mSound1Volume);
		dest.writeString(mSound2Name);
		dest.writeInt(mSound2Volume);
	}

	/**
	 * Android uses this static field to rebuild presets from a Parcel, through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<MyPreset>	CREATOR	= new Parcelable.Creator<MyPreset>()
	{
		public MyPreset createFromParcel(Parcel source)
		{
			return new MyPreset(source);
		}

		public MyPreset[] newArray(int size)
		{
			return new MyPreset[size];
		}
	};

	/*
	 * Returns whether a preset is valid, i.e., has a name, and main track and effect track.
	 */
	public boolean isValid()
	{
		return (
				!(TextUtils.isEmpty(mPresetName)) &&
				!(TextUtils.isEmpty(mTrackName)) &&
				mTrackVolume >= 0 &&
				mTrackVolume <= 100 &&
				!(TextUtils.isEmpty(mEffectName)) &&
				mEffectVolume >= 0 &&
				mEffectVolume <= 100);
	}

	/*
	 * Returns whether a preset can be saved, i.e., has a main track and effect track.
	 */
	public boolean isSavable()
	{
		return (
				!(TextUtils.isEmpty(mTrackName)) &&
				mTrackVolume >= 0 &&
				mTrackVolume <= 100 &&
				!(TextUtils.isEmpty(mEffectName)) &&
				mEffectVolume >= 0 &&
				mEffectVolume <= 100);
	}

	/*
	 * Update a preset with another preset object.
	 * 
	 * @return - Return true if the preset to be updated with is valid.
	 */
	public boolean update(MyPreset updatePreset)
	{
		// On false this preset is left unchanged. isSavable is not enough here: the incoming
		// preset also needs a name.
		boolean result = false;
		if (updatePreset != null && updatePreset.isValid())
		{
			mPresetName = updatePreset.mPresetName;
			mTrackName = updatePreset.mTrackName;
			mTrackVolume = updatePreset.mTrackVolume;
			mEffectName = updatePreset.mEffectName;
			mEffectVolume = updatePreset.mEffectVolume;
			mSound1Name = updatePreset.mSound1Name;
			mSound1Volume = updatePreset.mSound1Volume;
			mSound2Name = updatePreset.mSound2Name;
			mSound2Volume = updatePreset.mSound2Volume;

			result = true;
		}
		return result;
	}

	public String getStorageName()
	{
		// The key is the preference prefix plus the name, so two presets with the same name share
		// one key.
		return isValid() ? AmbiSciConstants.PRESETS_PREFERENCE_KEY_PREFIX + mPresetName : null;
	}

	public String getStorageString()
	{
		String result = null;

		// Returns null for an invalid preset, as getStorageName does, so a key and a value are
		// produced together or not at all.
		if (isValid())
		{
		    // Name Night, track Rain at 80 and effect Fan at 50 give
		    // "Night###Rain###80###Fan###50" before any sound pairs.
		    StringBuffer presetString = new StringBuffer(mPresetName).append(FIELD_DELIMITER)
									.append(mTrackName).append(FIELD_DELIMITER)
									.append(mTrackVolume).append(FIELD_DELIMITER)
									.append(mEffectName).append(FIELD_DELIMITER)
									.append(mEffectVolume);
			// The sound1 pair is written when either sound is set, with an empty name when only
			// sound2 is, and the sound2 pair only when its name is non-empty. This keeps the field
			// count at 5, 7 or 9 for parseFromString, and sound2 in its own slot.
			if (!(TextUtils.isEmpty(mSound1Name)) || !(TextUtils.isEmpty(mSound2Name)))
			{
				presetString.append(FIELD_DELIMITER)
						.append(TextUtils.isEmpty(mSound1Name) ? "" : mSound1Name).append(FIELD_DELIMITER)
						.append(mSound1Volume);
			}
			if (!(TextUtils.isEmpty(mSound2Name)))
			{
				presetString.append(FIELD_DELIMITER)
						.append(mSound2Name).append(FIELD_DELIMITER)
						.append(mSound2Volume);
			}
			result = presetString.toString();
		}
		return result;
	}
	
	public void reset()
	{
		// Back to the no-argument constructor's state. isValid and isSavable then fail because the
		// names are null.
		mPresetName = null;
		mTrackName = null;
		mTrackVolume = AmbiSciConstants.DEFAULT_VOLUME_PREFERENCE;
		mEffectName = null;
		mEffectVolume = AmbiSciConstants.DEFAULT_VOLUME_PREFERENCE;
		mSound1Name = null;
		mSound1Volume = AmbiSciConstants.DEFAULT_VOLUME_PREFERENCE;
		mSound2Name = null;
		mSound2Volume = AmbiSciConstants.DEFAULT_VOLUME_PREFERENCE;
	}
	
}
