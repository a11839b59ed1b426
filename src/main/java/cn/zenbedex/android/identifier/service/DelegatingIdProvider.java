package cn.zenbedex.android.identifier.service;

import android.content.Context;

/**
 * 标识获取类封装类
 */
public class DelegatingIdProvider extends BaseIdProvider {
    private final ReflectiveIdProvider provider;

    public DelegatingIdProvider(Context context, ClientCallback callback) {
        super(context, callback);

        provider = new ReflectiveIdProvider(context, callback);
    }

    @Override
    public String getFirstIdentifier() {
        if (provider != null) {
            return provider.getFirstIdentifier();
        }
        return null;
    }

    @Override
    public String getSecondIdentifier() {
        if (provider != null) {
            return provider.getSecondIdentifier();
        }
        return null;
    }

    @Override
    public String getThirdIdentifier() {
        if (provider != null) {
            return provider.getThirdIdentifier();
        }
        return null;
    }
}
