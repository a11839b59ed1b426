package sdk.deviceinfo.ipc.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.zenbedex.android.shell.util.StringDecoder;

class DeviceInfoProxy implements IDeviceInfo {

    private IBinder mRemote;
    public static IDeviceInfo sDefaultImpl;

    DeviceInfoProxy(IBinder iBinder) {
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
                    "GgcMRyQcPDkKRg4ZNB08NQ8BAgx/EjE0FUYuGTQdHDUPAQIMGBc9Pg0BBwA0AQs1Cx4ICjQ=",
                    "yhaiQsXP",
                    "MW$AWIVS"
            ));

            boolean status =
                    mRemote.transact(
                            1,
                            _data,
                            _reply,
                            0
                    );

            if (status || DeviceInfoStub.getDefaultImpl() == null) {

                _reply.readException();
                return _reply.readString();
            }

            // The remote call was not handled, so the default implementation answers instead.
            return DeviceInfoStub.getDefaultImpl().getInfo();

        } finally {

            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isSupported() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken(StringDecoder.decode(
                    "Ly1MeiUHMCI/bE4kNQYwLjorQjF+CT0vIGxuJDUGEC46K0IxGQwxJTgrRz01GgcuPjRINzU=",
                    "LB!TPhTK",
                    "KqSbved*"
            ));

            boolean status =
                    mRemote.transact(
                            2,
                            _data,
                            _reply,
                            0
                    );

            if (!status && DeviceInfoStub.getDefaultImpl() != null) {
                return DeviceInfoStub.getDefaultImpl().isSupported();
            }

            _reply.readException();
            return _reply.readInt() != 0;

        } finally {

            _reply.recycle();
            _data.recycle();
        }
    }
}
