/*
 * Response wrapper that adds a BonusUserList payload to whatever BaseRespBean carries.
 */
package com.valrera.android.sdk.bean;

import com.valrera.android.xsbusi.module.BaseRespBean;

public class BonusUserListBean extends BaseRespBean {
    public BonusUserList data;
}
