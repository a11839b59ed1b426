package cn.zenbedex.android.identifier.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import cn.zenbedex.android.shell.util.StringDecoder;

public abstract class IdentifierStub extends Binder implements IIdentifierService {

    public static IIdentifierService asInterface(IBinder binder) {
        if (binder == null) return null;
        IInterface iInterface = binder.queryLocalInterface(StringDecoder.decode("Qh5AVwdOUzxAAQMWH05EIUVfZDYfTkQBZQ==", "!q-yo+*H", "uSivmyt-"));
        // 如果是本地调用
        if (iInterface != null && iInterface instanceof IIdentifierService) {
            return (IIdentifierService) iInterface;
        } else {
            // 如果是远程调用
            return new IdentityProxy(binder);
        }
    }
}
