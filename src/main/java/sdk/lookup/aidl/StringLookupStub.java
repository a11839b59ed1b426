package sdk.lookup.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.zenbedex.android.shell.util.StringDecoder;

public abstract class StringLookupStub extends Binder implements IStringLookup {

    private static final String DESCRIPTOR = StringDecoder.decode(
            "SQsdBTE5E3pOAQZCKCkTMFkBAl0iLx96YyAVXSIvHz1OLR5fLj4cNUkB",
            "*dp+KLzT",
            "PLLeJXw&"
    );

    public static IStringLookup asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }

        IInterface iface =
                binder.queryLocalInterface(
                        StringDecoder.decode(
                                "JCItZxk6A2gjKDYgACoDIjQoMj8KLA9oDgklPwosDy8jBC49Bj0MJyQo",
                                "GM@IcOjF",
                                "YaHw#IhH"
                        )
                );

        if (iface != null && iface instanceof IStringLookup) {

            return (IStringLookup) iface;
        }
        return new StringLookupProxy(binder);
    }

    public static IStringLookup getDefaultImpl() {
        return StringLookupProxy.sDefaultImpl;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String descriptor = StringDecoder.decode(
                "DBcoBTYbQkgLHTNCLwtCAhwdN10lDU5IJjwgXSUNTg8LMStfKRxNBwwd",
                "oxE+Ln+f",
                "jRS#qRFz"
        );

        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(descriptor);
            return true;
        }

        if (code == 1) {
            data.enforceInterface(descriptor);
            String info = getInfo();

            reply.writeNoException();
            reply.writeString(info);
            return true;

        } else if (code == 2) {
            data.enforceInterface(descriptor);
            String info = lookupInfo(data.readString());

            reply.writeNoException();
            reply.writeString(info);
            return true;

        }

        if (code == 3) {
            data.enforceInterface(descriptor);
            String alias = resolveAlias(data.readString());

            reply.writeNoException();
            reply.writeString(alias);
            return true;
        }

        return super.onTransact(code, data, reply, flags);
    }
}
