package cn.zenbedex.android.identifier.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import cn.zenbedex.android.identifier.client.BaseRemoteClient;
import cn.zenbedex.android.identifier.client.ClientCallback;
import cn.zenbedex.android.shell.util.StringDecoder;

/**
 * This is an entity that communicates with the remote service.
 */
public class RemoteServiceClient extends BaseRemoteClient {

    private static final String spareTag = StringDecoder.decode("PQkJIicI","j@GifZO#","HCoNLRnl");

    private IIdentifierService remote;

    public RemoteServiceClient(Context context, ClientCallback callback) {
        super(context, callback);
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        remote = IdentifierStub.asInterface(service);
        callback.onClientCreated(this);
    }

    @Override
    public String fetchPrimaryId() {
        if (remote != null) {
            try {
                return remote.getPrimaryId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String fetchSecondaryId() {
        if (remote != null) {
            try {
                return remote.getSecondaryId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String fetchTertiaryId() {
        if (remote != null) {
            try {
                return remote.getTertiaryId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected Intent buildBindIntent() {
        Intent intent = new Intent(StringDecoder.decode("GkwPbDMhPylXThEjfDMpLhBMDGwTEQkfKnA9BhsW",
                "y#bBRRJZ",
                "$hg$$MKu"));
        intent.setComponent(new ComponentName(
                StringDecoder.decode("ByIPeyIYMjpKIBE0bTgyORQhBzgmBTMoFjQmHAc=","dMbUCkGI","vjeK$oSE"),
                StringDecoder.decode("IzkERCIJIDxuOxoLbSkgPzA6DAcmFCEuMi8tIwdUBjowJgUPLh87OyEkEC4KPgYqMiAACSY=","@VijCzUO","zByAGVvz")));
        return intent;
    }
}
