/*
 * Server response bean whose data is the item list that RedPacketService searches by id and by
 * type.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class RedPacketConfig extends BaseRespBean {
    public List<RedPacketItem> data;
}
