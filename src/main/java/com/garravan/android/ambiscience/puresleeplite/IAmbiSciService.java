/*
 * Defines the binder contract between the app's screens and the sound service, and both ends of
 * its marshalling. Stub is the receiving side: the service subclasses it, and onTransact checks
 * each request's token, reads the arguments and calls the matching method. Proxy is the calling
 * side: each method writes the token and its arguments, sends them under a shared code and reads
 * back the result. asInterface gives a caller the local object when the binder lives in its own
 * process, and a Proxy otherwise. Both sides must agree on every code and on the order and
 * encoding of every argument.
 */
package com.garravan.android.ambiscience.puresleeplite;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garravan.android.ambiscience.puresleeplite.app.MyPreset;

/**
 * The calls that the screens make on the bound AmbiSciService: the track, effect and preset
 * players, the listeners, the alarms and the countdown timer. Every call waits for its reply.
 */
public interface IAmbiSciService extends IInterface
{
	/**
	 * Receiving side of the contract: an implementation subclasses it and supplies the abstract
	 * methods, which onTransact calls once a request's arguments are read.
	 */
	public abstract static class Stub extends Binder implements IAmbiSciService
    {
        /**
         * The proxy writes this token and enforceInterface checks it; both sides use this string.
         */
        private static final String DESCRIPTOR = "com.garravan.android.ambiscience.puresleeplite.IAmbiSciService";
        /**
         * Stub and Proxy share these codes.
         */
        static final int TRANSACTION_playTrack = 1;
        static final int TRANSACTION_pauseTrack = 2;
        static final int TRANSACTION_stopTrack = 3;
        static final int TRANSACTION_setTrackVolume = 4;
        static final int TRANSACTION_getPlayingTrack = 5;
        static final int TRANSACTION_playEffect = 6;
        static final int TRANSACTION_stopEffect = 7;
        static final int TRANSACTION_setEffectVolume = 8;
        static final int TRANSACTION_getPlayingEffect = 9;
        static final int TRANSACTION_setSound1Volume = 10;
        static final int TRANSACTION_setSound2Volume = 11;
        static final int TRANSACTION_playPreset = 12;
        static final int TRANSACTION_stopPreset = 13;
        static final int TRANSACTION_stopAllPlayers = 14;
        static final int TRANSACTION_registerShutdownListener = 15;
        static final int TRANSACTION_unRegisterShutdownListener = 16;
        static final int TRANSACTION_registerAlarmListener = 17;
        static final int TRANSACTION_unRegisterAlarmListener = 18;
        static final int TRANSACTION_registerTimerListener = 19;
        static final int TRANSACTION_unRegisterTimerListener = 20;
        static final int TRANSACTION_stopIfInactive = 21;
        static final int TRANSACTION_setPresetAlarm = 22;
        static final int TRANSACTION_stopPresetAlarm = 23;
        static final int TRANSACTION_setQuitApplicationAlarm = 24;
        static final int TRANSACTION_stopQuitApplicationAlarm = 25;
        static final int TRANSACTION_startCountdownTimer = 26;
        static final int TRANSACTION_stopCountdownTimer = 27;
        static final int TRANSACTION_updateCountdownTimerAutoQuitOption = 28;
        static final int TRANSACTION_updateCountdownTimerChimeOption = 29;
        static final int TRANSACTION_getAutoQuitState = 30;
        /**
         * onTransact's range check treats the codes from playTrack's up to this one as its own, so
         * a code added past it must also replace it in that check.
         */
        static final int TRANSACTION_getPlayChimeOnFinishState = 31;

        /**
         * attachInterface records this object under DESCRIPTOR, and that record is what lets
         * queryLocalInterface in asInterface return it directly to a caller in the same process.
         */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, so callers must check the result before use.
         */
        public static IAmbiSciService asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            // A caller in the same process gets the service object itself; otherwise a Proxy
            // forwards each call over the binder.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAmbiSciService)
            {
                return (IAmbiSciService)iin;
            }
            return new IAmbiSciService.Stub.Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Returns true when it handled the request. The descriptor query is answered before any
         * token check. Codes outside this interface's range go to Binder's own handling, which
         * returns false for codes it does not know.
         */
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException
        {
            if (code == INTERFACE_TRANSACTION)
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_playTrack || code > TRANSACTION_getPlayChimeOnFinishState)
            {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the request's token is not DESCRIPTOR, so a parcel
            // written for another interface is rejected before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            // The reads mirror the proxy's writes, in the same order.
            switch (code)
            {
                case TRANSACTION_playTrack:
                    this.playTrack(data.readString(), data.readInt());
                    // Every reply starts with this no-exception marker; Proxy.call consumes it
                    // with readException before any result is read.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pauseTrack:
                    this.pauseTrack();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopTrack:
                    this.stopTrack();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setTrackVolume:
                    this.setTrackVolume(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPlayingTrack:
                {
                    final String _result = this.getPlayingTrack();
                    reply.writeNoException();
                    // The result follows the marker and may be null, which writeString and
                    // readString carry through unchanged.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_playEffect:
                    this.playEffect(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopEffect:
                    this.stopEffect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setEffectVolume:
                    this.setEffectVolume(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPlayingEffect:
                {
                    final String _result = this.getPlayingEffect();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setSound1Volume:
                    this.setSound1Volume(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setSound2Volume:
                    this.setSound2Volume(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_playPreset:
                    // A leading int flags whether a preset follows. 0 gives null; any other value
                    // makes MyPreset.CREATOR read the fields that writePreset wrote after the
                    // flag.
                    this.playPreset(data.readInt() != 0 ? MyPreset.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopPreset:
                    this.stopPreset();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopAllPlayers:
                    this.stopAllPlayers();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerShutdownListener:
                    // The listener arrives as a binder. asInterface turns it into a Proxy that
                    // calls back into the registering process, into the local object when that
                    // process is this one, or into null for a null binder.
                    this.registerShutdownListener(IShutdownListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterShutdownListener:
                    this.unRegisterShutdownListener(IShutdownListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerAlarmListener:
                    this.registerAlarmListener(IAlarmListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterAlarmListener:
                    this.unRegisterAlarmListener(IAlarmListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerTimerListener:
                    this.registerTimerListener(ITimerListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterTimerListener:
                    this.unRegisterTimerListener(ITimerListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopIfInactive:
                    // Booleans travel as ints: Proxy writes 1 or 0, and any nonzero value reads as
                    // true.
                    this.stopIfInactive(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setPresetAlarm:
                    this.setPresetAlarm(data.readLong(), data.readInt() != 0 ? MyPreset.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopPresetAlarm:
                    this.stopPresetAlarm();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setQuitApplicationAlarm:
                    this.setQuitApplicationAlarm(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopQuitApplicationAlarm:
                    this.stopQuitApplicationAlarm();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startCountdownTimer:
                    // Reads the duration, then autoQuit, then playChime. Both options are plain
                    // ints, so swapping the proxy's writes would swap the options with no error.
                    this.startCountdownTimer(data.readLong(), data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopCountdownTimer:
                    this.stopCountdownTimer();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateCountdownTimerAutoQuitOption:
                    this.updateCountdownTimerAutoQuitOption(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateCountdownTimerChimeOption:
                    this.updateCountdownTimerChimeOption(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getAutoQuitState:
                {
                    final boolean _result = this.getAutoQuitState();
                    reply.writeNoException();
                    // A boolean result goes out as 1 or 0, and Proxy reads any nonzero int as
                    // true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPlayChimeOnFinishState:
                {
                    final boolean _result = this.getPlayChimeOnFinishState();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Calling side, used when the service binder lives in another process. It keeps no state
         * beyond the remote binder, and each method blocks until the service has run the call and
         * replied.
         */
        private static class Proxy implements IAmbiSciService
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            /**
             * Returns the remote binder, so passing this proxy through a parcel sends the
             * service's own binder rather than a new object.
             */
            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * The same string that obtain writes as each request's token.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * Every request parcel starts with the interface token, which the receiving onTransact
             * checks before reading any argument. The caller owns the parcel until call recycles
             * it.
             */
            private static Parcel obtain()
            {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            /**
             * Writes the presence flag that onTransact reads before deciding to build a MyPreset.
             * A null preset becomes the single int 0; any other preset becomes 1 followed by the
             * preset's own fields, written with flags 0.
             */
            private static void writePreset(Parcel _data, MyPreset preset)
            {
                if (preset != null)
                {
                    _data.writeInt(1);
                    preset.writeToParcel(_data, 0);
                }
                else
                {
                    _data.writeInt(0);
                }
            }

            /**
             * Sends the call and waits for the reply, which the caller recycles. The data parcel
             * is recycled here, and the reply too when the call throws.
             */
            private Parcel call(int code, Parcel _data) throws RemoteException
            {
                Parcel _reply = Parcel.obtain();
                try
                {
                    // Flags 0 make this a two-way call, so transact returns only once the service
                    // has replied. A dead service process shows up here as a RemoteException.
                    mRemote.transact(code, _data, _reply, 0);
                    // Consumes the reply's leading marker and rethrows on this side any exception
                    // the service wrote there. On success the reply is left positioned at the
                    // result.
                    _reply.readException();
                    return _reply;
                }
                catch (RemoteException | RuntimeException e)
                {
                    // The caller never receives the reply on failure, so it is recycled here; the
                    // finally below still recycles the data parcel in both cases.
                    _reply.recycle();
                    throw e;
                }
                finally
                {
                    _data.recycle();
                }
            }

            public void playTrack(String name, int volume) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeString(name);
                _data.writeInt(volume);
                // A void call's reply holds only the marker, so it is recycled as soon as call
                // returns.
                call(Stub.TRANSACTION_playTrack, _data).recycle();
            }

            public void pauseTrack() throws RemoteException
            {
                call(Stub.TRANSACTION_pauseTrack, obtain()).recycle();
            }

            public void stopTrack() throws RemoteException
            {
                call(Stub.TRANSACTION_stopTrack, obtain()).recycle();
            }

            public void setTrackVolume(int volume) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeInt(volume);
                call(Stub.TRANSACTION_setTrackVolume, _data).recycle();
            }

            public String getPlayingTrack() throws RemoteException
            {
                // The result is read before recycling, and the finally also recycles the reply
                // when readString throws.
                Parcel _reply = call(Stub.TRANSACTION_getPlayingTrack, obtain());
                try
                {
                    return _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                }
            }

            public void playEffect(String name, int volume) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeString(name);
                _data.writeInt(volume);
                call(Stub.TRANSACTION_playEffect, _data).recycle();
            }

            public void stopEffect() throws RemoteException
            {
                call(Stub.TRANSACTION_stopEffect, obtain()).recycle();
            }

            public void setEffectVolume(int volume) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeInt(volume);
                call(Stub.TRANSACTION_setEffectVolume, _data).recycle();
            }

            public String getPlayingEffect() throws RemoteException
            {
                Parcel _reply = call(Stub.TRANSACTION_getPlayingEffect, obtain());
                try
                {
                    return _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                }
            }

            public void setSound1Volume(int volume) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeInt(volume);
                call(Stub.TRANSACTION_setSound1Volume, _data).recycle();
            }

            public void setSound2Volume(int volume) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeInt(volume);
                call(Stub.TRANSACTION_setSound2Volume, _data).recycle();
            }

            public void playPreset(MyPreset preset) throws RemoteException
            {
                Parcel _data = obtain();
                writePreset(_data, preset);
                call(Stub.TRANSACTION_playPreset, _data).recycle();
            }

            public void stopPreset() throws RemoteException
            {
                call(Stub.TRANSACTION_stopPreset, obtain()).recycle();
            }

            public void stopAllPlayers() throws RemoteException
            {
                call(Stub.TRANSACTION_stopAllPlayers, obtain()).recycle();
            }

            public void registerShutdownListener(IShutdownListener listener) throws RemoteException
            {
                Parcel _data = obtain();
                // A null listener is sent as a null binder, which the service's asInterface turns
                // back into null.
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(Stub.TRANSACTION_registerShutdownListener, _data).recycle();
            }

            public void unRegisterShutdownListener(IShutdownListener listener) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(Stub.TRANSACTION_unRegisterShutdownListener, _data).recycle();
            }

            public void registerAlarmListener(IAlarmListener listener) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(Stub.TRANSACTION_registerAlarmListener, _data).recycle();
            }

            public void unRegisterAlarmListener(IAlarmListener listener) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(Stub.TRANSACTION_unRegisterAlarmListener, _data).recycle();
            }

            public void registerTimerListener(ITimerListener listener) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(Stub.TRANSACTION_registerTimerListener, _data).recycle();
            }

            public void unRegisterTimerListener(ITimerListener listener) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(Stub.TRANSACTION_unRegisterTimerListener, _data).recycle();
            }

            public void stopIfInactive(boolean override) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeInt(override ? 1 : 0);
                call(Stub.TRANSACTION_stopIfInactive, _data).recycle();
            }

            public void setPresetAlarm(long timeMillis, MyPreset preset) throws RemoteException
            {
                Parcel _data = obtain();
                // The time goes first and the preset flag after it, the order onTransact reads
                // them in.
                _data.writeLong(timeMillis);
                writePreset(_data, preset);
                call(Stub.TRANSACTION_setPresetAlarm, _data).recycle();
            }

            public void stopPresetAlarm() throws RemoteException
            {
                call(Stub.TRANSACTION_stopPresetAlarm, obtain()).recycle();
            }

            public void setQuitApplicationAlarm(long timeMillis) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeLong(timeMillis);
                call(Stub.TRANSACTION_setQuitApplicationAlarm, _data).recycle();
            }

            public void stopQuitApplicationAlarm() throws RemoteException
            {
                call(Stub.TRANSACTION_stopQuitApplicationAlarm, obtain()).recycle();
            }

            public void startCountdownTimer(long ms, boolean autoQuit, boolean playChime) throws RemoteException
            {
                Parcel _data = obtain();
                // The duration goes first, then autoQuit, then playChime, matching the reads in
                // onTransact.
                _data.writeLong(ms);
                _data.writeInt(autoQuit ? 1 : 0);
                _data.writeInt(playChime ? 1 : 0);
                call(Stub.TRANSACTION_startCountdownTimer, _data).recycle();
            }

            public void stopCountdownTimer() throws RemoteException
            {
                call(Stub.TRANSACTION_stopCountdownTimer, obtain()).recycle();
            }

            public void updateCountdownTimerAutoQuitOption(boolean autoQuit) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeInt(autoQuit ? 1 : 0);
                call(Stub.TRANSACTION_updateCountdownTimerAutoQuitOption, _data).recycle();
            }

            public void updateCountdownTimerChimeOption(boolean playChime) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeInt(playChime ? 1 : 0);
                call(Stub.TRANSACTION_updateCountdownTimerChimeOption, _data).recycle();
            }

            public boolean getAutoQuitState() throws RemoteException
            {
                Parcel _reply = call(Stub.TRANSACTION_getAutoQuitState, obtain());
                try
                {
                    // Any nonzero int reads as true, matching the 1 or 0 that the stub writes.
                    return _reply.readInt() != 0;
                }
                finally
                {
                    _reply.recycle();
                }
            }

            public boolean getPlayChimeOnFinishState() throws RemoteException
            {
                Parcel _reply = call(Stub.TRANSACTION_getPlayChimeOnFinishState, obtain());
                try
                {
                    return _reply.readInt() != 0;
                }
                finally
                {
                    _reply.recycle();
                }
            }
        }
    }

	/**
	 * In AmbiSciService, naming the file already loaded only sets the volume and resumes it, while
	 * an empty or null name stops the track. The volume is a percentage, 0 to 100.
	 */
	public void playTrack(String name, int volume) throws RemoteException;

	/**
	 * In AmbiSciService a paused track stays loaded, so a later playTrack with the same name
	 * resumes it. Pausing when nothing plays does nothing.
	 */
	public void pauseTrack() throws RemoteException;

	public void stopTrack() throws RemoteException;

	public void setTrackVolume(int volume) throws RemoteException;

	/**
	 * AmbiSciService returns null while the track is paused, not only when nothing is loaded.
	 */
	public String getPlayingTrack() throws RemoteException;

	public void playEffect(String name, int volume) throws RemoteException;

	public void stopEffect() throws RemoteException;

	public void setEffectVolume(int volume) throws RemoteException;

	public String getPlayingEffect() throws RemoteException;

	/**
	 * Only changes the volume of a sound already loaded; in AmbiSciService the two sounds start
	 * only through playPreset.
	 */
	public void setSound1Volume(int volume) throws RemoteException;

	public void setSound2Volume(int volume) throws RemoteException;

	/**
	 * Starts all four slots from the preset. A slot already playing that file keeps going, and a
	 * slot whose name is empty stops.
	 */
	public void playPreset(MyPreset preset) throws RemoteException;

	/**
	 * In AmbiSciService both this call and stopAllPlayers stop the track, the effect and the two
	 * sounds. Neither one stops the end chime.
	 */
	public void stopPreset() throws RemoteException;

	public void stopAllPlayers() throws RemoteException;

	/**
	 * AmbiSciService keeps listeners in a RemoteCallbackList, which matches them by binder, so
	 * unregistering must pass the same object that was registered.
	 */
	public void registerShutdownListener(IShutdownListener listener) throws RemoteException;

	public void unRegisterShutdownListener(IShutdownListener listener) throws RemoteException;

	public void registerAlarmListener(IAlarmListener listener) throws RemoteException;

	public void unRegisterAlarmListener(IAlarmListener listener) throws RemoteException;

	public void registerTimerListener(ITimerListener listener) throws RemoteException;

	public void unRegisterTimerListener(ITimerListener listener) throws RemoteException;

	/**
	 * In AmbiSciService's check, the end chime does not count as activity.
	 */
	public void stopIfInactive(boolean override) throws RemoteException;

	/**
	 * The time is in wall-clock milliseconds, and a time not in the future is moved on by whole
	 * days. Setting the alarm again replaces the earlier preset alarm.
	 */
	public void setPresetAlarm(long timeMillis, MyPreset preset) throws RemoteException;

	public void stopPresetAlarm() throws RemoteException;

	/**
	 * Uses its own pending intent, so it neither replaces nor cancels the preset alarm.
	 */
	public void setQuitApplicationAlarm(long timeMillis) throws RemoteException;

	public void stopQuitApplicationAlarm() throws RemoteException;

	/**
	 * Restarts any running countdown from ms. Listeners hear the time left once a second.
	 */
	public void startCountdownTimer(long ms, boolean autoQuit, boolean playChime) throws RemoteException;

	public void stopCountdownTimer() throws RemoteException;

	/**
	 * Either option can change while the countdown or the end chime runs; both are read only when
	 * the countdown ends.
	 */
	public void updateCountdownTimerAutoQuitOption(boolean autoQuit) throws RemoteException;

	public void updateCountdownTimerChimeOption(boolean playChime) throws RemoteException;

	/**
	 * Reports the options last set, whether or not a countdown runs.
	 */
	public boolean getAutoQuitState() throws RemoteException;

	public boolean getPlayChimeOnFinishState() throws RemoteException;
}
