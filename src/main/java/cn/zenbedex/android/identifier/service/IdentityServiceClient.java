package cn.zenbedex.android.identifier.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.zenbedex.android.identifier.core.BaseRemoteClient;
import cn.zenbedex.android.identifier.core.ClientCallback;
import cn.zenbedex.android.shell.util.StringDecoder;

import java.security.MessageDigest;

/**
 * 绑定远程服务获取设备标识
 *
 */
public class IdentityServiceClient extends BaseRemoteClient {

    private static String packageName = StringDecoder.decode("", "*$qmkLbz", "E+lMrswe");
    private static IIdentifierService service;
    private static String sPacketSigner = null;

    public IdentityServiceClient(Context context,ClientCallback callback) {
        super(context,callback);
    }

    static String queryService(Context context, String oaid) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                packageName = context.getPackageName();
            }

            if (TextUtils.isEmpty(sPacketSigner)) {
                Signature[] sigs = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                if (sigs != null && sigs.length > 0) {
                    String sha1 = StringDecoder.decode("OAouGg==", "kBo+lFle", "W&l#IBHr");
                    byte[] cert = sigs[0].toByteArray();
                    MessageDigest md = MessageDigest.getInstance(sha1);
                    byte[] publicKey = md.digest(cert);
                    StringBuilder hexString = new StringBuilder();
                    for (byte aPublicKey : publicKey) {
                        String appendString = Integer.toHexString(0xFF & aPublicKey | 0x100).substring(1, 3);
                        hexString.append(appendString);
                    }
                    sPacketSigner = hexString.toString();
                }
            }
            String persistId = ((IdentityProxy) service).queryRemote(packageName, sPacketSigner, oaid);
            if (TextUtils.isEmpty(persistId)) return null;
            return persistId;
        } catch (Exception e) {
            Log.e(StringDecoder.decode("DXkZaA==", "YH*PIkpA", "UYFomIAe"),
                    StringDecoder.decode("aCAgIwlSPDlD", "-XCFy&UV", "Ohjaz#Pv"),e);
        }

        return null;
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        this.service = IdentifierStub.asInterface(service);
        callback.onComplete(this);
    }

    @Override
    public String getPrimaryId() {
        return queryIfConnected(context, StringDecoder.decode("KyUeBg==", "opWBX#AJ", "tRlvCXTW"));
    }

    @Override
    public String getSecondaryId() {
        return queryIfConnected(context,StringDecoder.decode("FzYQIw==", "VcYgaxlU", "dhjaRK#H"));
    }

    @Override
    public String getTertiaryId() {
        return queryIfConnected(context,StringDecoder.decode("BTQPFg==", "JaFR#NC&", "tZBdK-eU"));
    }
    /**
     * 仅在服务已连接时查询
     */
    String queryIfConnected(Context context, String oaid) {
        if (service == null) {
            return null;
        }
        return queryService(context,oaid);
    }

    @Override
    protected Intent createBindIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(StringDecoder.decode("LwAOX040DDgtH00eVjQbJSg=", "Locq&QuL", "GKVKq@dZ"),
                StringDecoder.decode("KiglSQIkKCEoN2YIGiQ/PC1pAQMPLyU8Lz4bAhg3ODYs", "IGHgjAQU", "eXW&QSB!")));
        intent.setAction(StringDecoder.decode("KiUAET8FZQQkK1oQNRI/BjtoGwg1BSIDZQkkPR40AiMUFTEqBiIIIg==",
                "KFtxPkKg", "fQKOpqjh"));
        return intent;
    }

}
