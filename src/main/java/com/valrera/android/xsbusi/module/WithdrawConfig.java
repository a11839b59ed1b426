/*
 * Server response bean whose data lists the withdrawal options as WithdrawItem entries.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawConfig extends BaseRespBean {
    public List<WithdrawItem> data;
}
