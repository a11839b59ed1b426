/*
 * Holds one red-packet reward setup; each new instance gets a random UUID string as configId,
 * which callers may overwrite.
 */
package com.valrera.android.xsbusi.gamemodule;

import java.util.UUID;

public class RedPacketRewardConfig {

    public int index;
    public int rid;
    public int type;
    public int value;//普通点击
    public int videovalue;//广告奖励
    public int doublevalue;//  极速双倍
    public String configId;
    public int sourceId;
    public boolean closeable;

    public RedPacketRewardConfig(){
        configId = UUID.randomUUID().toString();
    }
}
