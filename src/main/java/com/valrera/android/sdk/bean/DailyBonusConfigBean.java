/*
 * Response wrapper whose data field carries a DailyBonusConfig on top of BaseRespBean.
 */
package com.valrera.android.sdk.bean;

import com.valrera.android.xsbusi.module.BaseRespBean;

public class DailyBonusConfigBean extends BaseRespBean {
    public DailyBonusConfig data;
}
