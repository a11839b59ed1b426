package cn.zenbedex.android.identifier.service;

import sdk.deviceinfo.ipc.aidl.DeviceInfoStub;
import sdk.deviceinfo.ipc.aidl.IDeviceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import cn.zenbedex.android.shell.util.StringDecoder;

/**
 * Aidl接口获取标识
 */
public class AidlIdProvider extends BaseRemoteClient {

    private static final String lookupKey = StringDecoder.decode("P28dAGcD", "h&SK&Q#S", "sj$@dLIa");

    private static final char[] HEX_DIGITS_UPPER = new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static final char[] HEX_DIGITS_LOWER = new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private IDeviceInfo service;

    public AidlIdProvider(Context context, ClientCallback callback) {
        super(context, callback);
        bindService();
    }

    /**
     * Get the service instance.
     */
    private IDeviceInfo getService() {
        return service;
    }

    @Override
    protected void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        service = DeviceInfoStub.asInterface(iBinder);
        clientRegistry.register(this);
    }

    @Override
    public String getFirstIdentifier() {
        return null;
    }

    @Override
    public String getSecondIdentifier() {
        return null;
    }

    @Override
    protected Intent createBindIntent() {
        Intent intent = new Intent(StringDecoder.decode("ESpMbC0BFAgBa04yPQAUBAQsQid2ISAkPAxlEQc9NTMkDGIH", "rE!BXnpa", "dhrS$Iat"));
        //包名
        intent.setPackage(StringDecoder.decode("EhUiSQNeDT8UE2EPHEII", "qzOgk+lH", "A+!NK@WX"));
        return intent;
    }

    @Override
    public String getThirdIdentifier() {
        IDeviceInfo service = getService();
        if (service != null) {
            try {
                //获取设备信息
                String ret = service.getInfo();
                service.isSupported();
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

}
