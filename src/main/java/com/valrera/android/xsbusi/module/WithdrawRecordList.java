/*
 * Response carrying a list of withdrawal records under the common envelope.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawRecordList extends BaseRespBean {
    public List<WithdrawRecord> data;
}
