/*
 * Server response bean whose data wraps the list of withdrawal entries.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawBackBean extends BaseRespBean {
    public WithdrawBackList data;

    public static class WithdrawBackList {
        public List<WithdrawBack> withdraws;
    }
}
