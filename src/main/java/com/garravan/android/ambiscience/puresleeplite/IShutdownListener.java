/*
 * A Binder interface with a single one-way shutdown callback that takes no arguments. The Stub
 * receives the call, checks the interface token and calls shutdown; asInterface returns the local
 * Stub when one is registered in this process, and otherwise a Proxy that sends the call as a
 * one-way transaction. Both sides must agree on the descriptor and the code.
 */
package com.garravan.android.ambiscience.puresleeplite;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IShutdownListener extends IInterface
{
	public abstract static class Stub extends Binder implements IShutdownListener
    {
        /**
         * This must equal the token the Proxy writes, or enforceInterface rejects the call with
         * SecurityException.
         */
        private static final String DESCRIPTOR = "com.garravan.android.ambiscience.puresleeplite.IShutdownListener";
        static final int TRANSACTION_shutdown = 1;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IShutdownListener asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            // A non-null result means the Stub lives in this process, so shutdown is called
            // directly rather than through a Parcel.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IShutdownListener)
            {
                return (IShutdownListener)iin;
            }
            return new IShutdownListener.Stub.Proxy(obj);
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
                case TRANSACTION_shutdown:
                {
                    // The token is read and checked before shutdown runs; there is no reply to
                    // write.
                    data.enforceInterface(DESCRIPTOR);
                    this.shutdown();
                    
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IShutdownListener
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

			public void shutdown() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// With FLAG_ONEWAY and a null reply, the caller does not wait for shutdown to
					// finish and gets no result back.
					mRemote.transact(Stub.TRANSACTION_shutdown, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					// The Parcel goes back to the pool whether or not transact succeeds.
					_data.recycle();
				}
				
			}
        }
    }

	public void shutdown() throws RemoteException;

}
