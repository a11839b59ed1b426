package cn.zenbedex.android.identifier.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.zenbedex.android.shell.util.StringDecoder;

/**
 * IIdentifierService 的 Binder 代理
 */
class IdentityProxy implements IIdentifierService {
    public IBinder remote;

    IdentityProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    String queryRemote(String packageName, String signature, String oaid) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(StringDecoder.decode("SS8BfCgnWhBLMEI9MCdNDU5uJR0wJ00tbg==",
                    "*@lR@B#d", "PMHcAUdL")); //写入interface token方便服务端检查内容
            data.writeString(packageName);
            data.writeString(signature);
            data.writeString(oaid);
            remote.transact(1, data, reply, 0);  //binder调用，同步等待返回

            reply.readException();  //读回Parcel中的异常
            return reply.readString();  //读回Parcel中的String
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
