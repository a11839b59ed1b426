package cn.zenbedex.android.identifier.service;

import android.content.Context;
import cn.zenbedex.android.shell.util.StringDecoder;
import java.lang.reflect.Method;

/**
 * 通过反射机制加载厂商服务
 **/
public class ReflectiveIdProvider extends BaseIdProvider {
    private Class providerClass;
    private Object providerInstance;

    public ReflectiveIdProvider(Context context, ClientCallback callback) {
        super(context, callback);
        loadProvider();
        new InitializerThread(this, callback).start();
    }

    /**
     * 尝试反射加载有关类
     */
    private void loadProvider() {
        try {
            //反射加载类
            providerClass = Class.forName(StringDecoder.decode("Ozk9QwMWAgo3PzRDCxxIETUmPEMrHDYKNyA5CQcKLxUoOg==", "XVPmbxfx", "jQ&mLcxK"));
            //创建实例
            providerInstance = providerClass.newInstance();
        } catch (Exception e) {
            //加载失败
            logError(StringDecoder.decode("KyhEAyYiQgsNPQoCKD8GTAowCg4mO0wNBi1YAiAyTAUMZ0MAOTpMJQwZWAI/PwYJGgBHHSU=", "hI*mIVbl", "h#AB+&A+"));
        }
    }

    @Override
    public String getFirstIdentifier() {
        if (providerInstance == null) {
            return null;
        }
        try {
            Method method = providerClass.getDeclaredMethod(StringDecoder.decode("NhU9JmdqNg==", "QpIp&#rV", "Zd@qaUml"), Context.class);
            return (String) method.invoke(providerInstance, appContext);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getSecondIdentifier() {
        if (providerInstance == null) {
            return null;
        }
        try {
            Method method = providerClass.getDeclaredMethod(StringDecoder.decode("HhwjajchYA==", "yyW+vh$A", "Ar+LtHiq"), Context.class);
            return (String) method.invoke(providerInstance, appContext);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getThirdIdentifier() {
        //如果providerInstance没有实例化好，不执行后面的方法
        if (providerInstance == null) {
            return null;
        }
        try {
            Method method = providerClass.getDeclaredMethod(StringDecoder.decode("FiAeDRtjAQ==", "qEjBZ*Eg", "#MkohGgG"), Context.class);
            return (String) method.invoke(providerInstance, appContext);
        } catch (Exception e) {
            logError(StringDecoder.decode("OzcCN0QDQi8dIkw2Sh4GaBovTDpEGkwpFjIeNkITTCEceAU0WxtMARwGHjZdHgYtCh8BKUc=", "xVlY+wbH", "lMV+Zy&-"));
            return null;
        }
    }
}
