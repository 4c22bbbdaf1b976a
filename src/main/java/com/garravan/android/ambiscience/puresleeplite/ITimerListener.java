/*
 * A Binder interface for a one-way timerUpdated callback that carries a single long, the remaining
 * time. The Proxy writes the interface token and then the long into a Parcel and sends it without
 * a reply. On the receiving side the Stub checks the token, reads the long and calls timerUpdated.
 * asInterface skips the Parcel entirely when the Stub is local to this process.
 */
package com.garravan.android.ambiscience.puresleeplite;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITimerListener extends IInterface
{
	public abstract static class Stub extends Binder implements ITimerListener
    {
        private static final String DESCRIPTOR = "com.garravan.android.ambiscience.puresleeplite.ITimerListener";
        /**
         * This code is shared by the Proxy and onTransact and must stay the same on both sides.
         */
        static final int TRANSACTION_timerUpdated = 1;

		/**
		 * Construct the stub at attach it to the interface.
		 */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

		/**
		 * Cast an IBinder object into an com.garravan.android.ambiscience.puresleeplite.ITimerListener interface,
		 * generating a proxy if needed.
		 */
        public static ITimerListener asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            // This is non-null only for a Stub registered in this process, in which case the long
            // is passed directly with no marshalling.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ITimerListener)
            {
                return (ITimerListener)iin;
            }
            return new ITimerListener.Stub.Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_timerUpdated:
                {
                    data.enforceInterface(DESCRIPTOR);
                    final long _arg0;
                    // Values must be read in the order the Proxy wrote them: the token first, then
                    // this single long.
                    _arg0 = data.readLong();
                    this.timerUpdated(_arg0);
                    
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITimerListener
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

			public void timerUpdated(long remainingTime) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// The long is written after the token; a receiver that reads in any other
					// order would decode the wrong value.
					_data.writeLong(remainingTime);
					// The call is one-way, so the sender keeps running as soon as the transaction
					// is queued and never sees errors thrown by the receiver's timerUpdated.
					mRemote.transact(Stub.TRANSACTION_timerUpdated, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					// The Parcel is recycled in finally, so it is released even if transact throws
					// RemoteException.
					_data.recycle();
				}
				
			}
        }
    }

	public void timerUpdated(long remainingTime) throws RemoteException;

}
