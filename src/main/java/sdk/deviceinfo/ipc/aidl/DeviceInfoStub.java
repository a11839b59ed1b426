package sdk.deviceinfo.ipc.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.zenbedex.android.shell.util.StringDecoder;

public abstract class DeviceInfoStub extends Binder implements IDeviceInfo {

    private static final String DESCRIPTOR = StringDecoder.decode(
            "DQoUfS8ZIR0dSxYjPxghERgMGjZ0FywQAks2Iz8YAREYDBo2ExIgGhoMHzo/BBYRHBMQMD8=",
            "neySZvEt",
            "ucIKgfOm"
    );

    public static IDeviceInfo asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }

        IInterface iface =
                binder.queryLocalInterface(
                        StringDecoder.decode(
                                "NCUCYwAHDQ0kZAA9EAYNASEjDChbCQAAO2QgPRAGLQEhIwwoPAwMCiMjCSQQGjoBJTwGLhA=",
                                "WJoMuhid",
                                "MmWm$Xhz"
                        )
                );

        if (iface != null && iface instanceof IDeviceInfo) {

            return (IDeviceInfo) iface;
        }

        return new DeviceInfoProxy(binder);
    }

    public static IDeviceInfo getDefaultImpl() {
        return DeviceInfoProxy.sDefaultImpl;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String descriptor = StringDecoder.decode(
                "DU4KVjkpByUdDwgIKSgHKRhIBB1iJwooAg8oCCkoJykYSAQdBSIGIhpIAREpNDApHFcOGyk=",
                "n!gxLFcL",
                "QVy-kUIP"
        );

        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(descriptor);
            return true;

        } else if (code == 1) {
            data.enforceInterface(descriptor);
            String result = getInfo();

            reply.writeNoException();
            reply.writeString(result);
            return true;

        } else if (code == 2) {
            data.enforceInterface(descriptor);
            boolean result = isSupported();

            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        return super.onTransact(code, data, reply, flags);
    }
}
