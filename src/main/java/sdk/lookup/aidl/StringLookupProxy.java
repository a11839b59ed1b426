package sdk.lookup.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.zenbedex.android.shell.util.StringDecoder;

class StringLookupProxy implements IStringLookup {

    private IBinder mRemote;
    public static IStringLookup sDefaultImpl;

    StringLookupProxy(IBinder iBinder) {
        mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }


    @Override
    public String getInfo() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken(StringDecoder.decode(
                    "JkUIdg4wPkYhTxMxFyA+DDZPFy4dJjJGDG4ALh0mMgEhYwssETcxCSZP",
                    "E*eXtEWh",
                    "yksuMibH"
            ));

            boolean status =
                    mRemote.transact(
                            1,
                            _data,
                            _reply,
                            0
                    );

            if (status || StringLookupStub.getDefaultImpl() == null) {

                _reply.readException();
                return _reply.readString();
            }

            // The remote call was not handled, so the default implementation answers instead.
            return StringLookupStub.getDefaultImpl().getInfo();

        } finally {

            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String lookupInfo(String packageName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken(StringDecoder.decode(
                    "GRohQQAHIE8eEDoGGRcgBQkQPhkTESxPMzEpGRMRLAgePCIbHwAvABkQ",
                    "zuLozrIa",
                    "uKZNmc-M"
            ));

            _data.writeString(packageName);

            boolean status =
                    mRemote.transact(
                            2,
                            _data,
                            _reply,
                            0
                    );

            if (status || StringLookupStub.getDefaultImpl() == null) {

                _reply.readException();
                return _reply.readString();
            }

            return StringLookupStub.getDefaultImpl().lookupInfo(packageName);

        } finally {

            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String resolveAlias(String packageName) throws RemoteException {

        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken(StringDecoder.decode(
                    "NyArag4eLFYwKjAtFw4sHCcqNDIdCCBWHQsjMh0IIBEwBigwERkjGTcq",
                    "TOFDtkEx",
                    "lvbJ!MQB"
            ));

            _data.writeString(packageName);

            boolean status =
                    mRemote.transact(
                            3,
                            _data,
                            _reply,
                            0
                    );

            if (status || StringLookupStub.getDefaultImpl() == null) {

                _reply.readException();
                return _reply.readString();
            }

            return StringLookupStub.getDefaultImpl().resolveAlias(packageName);

        } finally {

            _reply.recycle();
            _data.recycle();
        }
    }
}
