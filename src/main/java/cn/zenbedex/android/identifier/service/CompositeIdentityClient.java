package cn.zenbedex.android.identifier.service;

import android.content.Context;

import cn.zenbedex.android.identifier.core.BaseIdProvider;
import cn.zenbedex.android.identifier.core.ClientCallback;
import cn.zenbedex.android.identifier.core.IdentityCollector;

/**
 * 委托给 IdentityCollector 获取标识
 *
 */

public class CompositeIdentityClient extends BaseIdProvider {

    private final IdentityCollector delegate;

    public CompositeIdentityClient(Context context, ClientCallback callback) {
        super(context, callback);
        IdentityCollector.init(context, getServiceName());
        delegate = new IdentityCollector(context, callback);
    }

    @Override
    public String getPrimaryId() {
        return delegate != null ? delegate.getPrimaryId() : null;
    }

    @Override
    public String getSecondaryId() {
        return delegate != null ? delegate.getSecondaryId() : null;
    }

    @Override
    public String getTertiaryId() {
        return delegate != null ? delegate.getTertiaryId() : null;
    }
}
