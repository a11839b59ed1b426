package cn.zenbedex.android.identifier.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import aidl.proxy.lookup.stub.ILookupService;
import aidl.proxy.lookup.stub.LookupServiceStub;
import cn.zenbedex.android.identifier.core.BaseRemoteClient;
import cn.zenbedex.android.identifier.core.ClientCallback;
import cn.zenbedex.android.shell.util.StringDecoder;

/**
 * AIDL client
 *
 */
public class AidlIdentityClient extends BaseRemoteClient {

    private ILookupService remoteService;

    public AidlIdentityClient(Context context, ClientCallback callback) {
        super(context, callback);
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        remoteService = LookupServiceStub.asInterface(service);
        callback.onComplete(this);
    }

    @Override
    public String getPrimaryId() {
        if (null != remoteService) {
            String pkgName = context.getPackageName();
            try {
                return remoteService.getInfoFor(pkgName);
            } catch (Exception e) {
                logError(StringDecoder.decode("JxkxBCokTlAOWD8NO2AYRQgceA49LwMEEh0qHiYjCw==",
                        "axXhO@n$", "guxoh$KD"));
                return null;
            }
        }
        return null;
    }

    @Override
    public String getSecondaryId() {
        if (null != remoteService) {
            String pkgName = context.getPackageName();
            try {
                return remoteService.lookup(pkgName);
            } catch (Exception e) {
                logError(StringDecoder.decode("BzkzHBc0ejoueD0VBnA7Lyg8ehYAPzduMj0oBhszPw==",
                        "AXZprPZN", "xeeKh-Sp"));
                return null;
            }
        }
        return null;
    }

    @Override
    public String getTertiaryId() {
        ILookupService remoteService = this.remoteService;
        if (null != remoteService) {
            try {
                return remoteService.getInfo();
            } catch (Exception e) {
                logError(StringDecoder.decode("KQgdHgROAToASRMXFQpOLwYNVBQTRUxuHAwGBAhJRA==",
                        "oitra*!N", "MiFoVew$"));
                return null;
            }
        }
        return null;
    }

    @Override
    protected Intent createBindIntent() {
        Intent intent = new Intent();
        intent.setClassName(StringDecoder.decode("FCxHYV4SHwECLU1hTB0WABgqTmFJFgQbFCZDK14WAAQeIE8=",
                "wC*O-srr", "wmfb+spL"),
                StringDecoder.decode("ETYqWT8PLRoHNyBZLQAkGx0wI1koCzYAETwuEz8LMh8bOiJZCAs2ABE8DhMfCzIfGzoi",
                "rYGwLn@i", "GWwlamhw"));
        return intent;
    }
}
