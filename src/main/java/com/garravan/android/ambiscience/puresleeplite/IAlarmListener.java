/*
 * A Binder interface for two one-way callbacks with no arguments, one for a processed alarm event
 * and one for a processed quit-application event. The Stub is the receiving side: a subclass
 * implements both methods, and onTransact checks the interface token and dispatches on the
 * transaction code. asInterface gives the caller either the local Stub itself or a Proxy that
 * packs each call into a Parcel and sends it with no reply. The descriptor and the two codes must
 * match on both sides of the connection.
 */
package com.garravan.android.ambiscience.puresleeplite;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAlarmListener extends IInterface
{
	public abstract static class Stub extends Binder implements IAlarmListener
    {
        /**
         * The proxy writes this as the interface token, and enforceInterface on the receiving side
         * throws SecurityException if the token differs.
         */
        private static final String DESCRIPTOR = "com.garravan.android.ambiscience.puresleeplite.IAlarmListener";
        /**
         * The proxy sends these codes and onTransact switches on them, so a code changed on one
         * side only would send calls to the wrong method or to none.
         */
        static final int TRANSACTION_alarmEventProcessed = 1;
        static final int TRANSACTION_quitApplicationEventProcessed = 2;

		/**
		 * Construct the stub at attach it to the interface.
		 */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

		/**
		 * Cast an IBinder object into an com.garravan.android.ambiscience.puresleeplite.IAlarmListener interface,
		 * generating a proxy if needed.
		 */
        public static IAlarmListener asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            // This is non-null only when obj is a Binder in this process on which attachInterface
            // registered this descriptor; calls then go straight to it without any Parcel.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAlarmListener)
            {
                return (IAlarmListener)iin;
            }
            // Any other binder, typically one from another process, is wrapped so that each call
            // becomes a transaction.
            return new IAlarmListener.Stub.Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException
        {
            switch (code)
            {
                // INTERFACE_TRANSACTION is the Binder framework's query for the descriptor,
                // answered by writing it into the reply.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_alarmEventProcessed:
                {
                    // The token is checked before dispatch; for a remote caller the method then
                    // runs on a Binder thread, not the main thread.
                    data.enforceInterface(DESCRIPTOR);
                    this.alarmEventProcessed();
                    
                    return true;
                }
                case TRANSACTION_quitApplicationEventProcessed:
                {
                	data.enforceInterface(DESCRIPTOR);
                    this.quitApplicationEventProcessed();
                    
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling, which returns false for codes it does
            // not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAlarmListener
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

			public void alarmEventProcessed() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// FLAG_ONEWAY: no reply parcel is used. The caller returns at once, and
					// exceptions thrown by the receiver never reach it.
					mRemote.transact(Stub.TRANSACTION_alarmEventProcessed, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					// Recycling in finally returns the Parcel to its pool even when transact
					// throws RemoteException.
					_data.recycle();
				}
				
			}

			public void quitApplicationEventProcessed() throws RemoteException {
				
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// This is the same one-way send as alarmEventProcessed, differing only in the
					// transaction code.
					mRemote.transact(Stub.TRANSACTION_quitApplicationEventProcessed, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
				
			}
        }
    }

	public void alarmEventProcessed() throws RemoteException;

	public void quitApplicationEventProcessed() throws RemoteException;

}
