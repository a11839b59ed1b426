package cn.zenbedex.android.identifier.service;

import sdk.lookup.aidl.IStringLookup;
import sdk.lookup.aidl.StringLookupStub;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import cn.zenbedex.android.shell.util.StringDecoder;

public class RemoteIdProvider extends BaseRemoteClient {
    //标识服务类
    private static IStringLookup service;

    public RemoteIdProvider(Context context, ClientCallback callback) {
        super(context, callback);
    }

    @Override
    protected void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        service = StringLookupStub.asInterface(iBinder);
        clientRegistry.register(this);
    }

    @Override
    public String getFirstIdentifier() {
        IStringLookup service = RemoteIdProvider.service;
        if (service == null) {
            return null;
        }
        try {
            return service.resolveAlias(appContext.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getSecondIdentifier() {
        IStringLookup service = RemoteIdProvider.service;
        if (service == null) {
            return null;
        }
        try {
            return service.lookupInfo(appContext.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Intent createBindIntent() {
        Intent i = new Intent();
        i.setClassName(StringDecoder.decode("ISU7Xj9TK30mLyAZJkMrNzEvJAYsRSc=", "BJVpE&BS", "+YIAM*aB"), StringDecoder.decode("DhsMbFwzIkoJERcrRSMiAB4REzRPJS5KKREXK0UjIgA+ERM0TyUu", "mtaB&FKd", "fI&TaEc&"));
        return i;
    }

    @Override
    public String getThirdIdentifier() {
        IStringLookup service = RemoteIdProvider.service;
        if (service == null) {
            return null;
        }
        try {
            return service.getInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
