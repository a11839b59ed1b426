package cn.zenbedex.android.identifier.service;

import android.os.IInterface;

/**
 * 标识调用类
 */
public interface IIdentifierService extends IInterface {
}
