/*
 * Ad description bean with id, type, source and ad source id properties, serialised with fastjson.
 * It can also tell whether its source refers to a configured red packet item.
 */
package com.valrera.android.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.utils.Utils;

public class AdData {
    private String id;
    private String type;
    private String source;
    private String adSourceId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }

    //广告来源是红包配置id时为红包广告
    @JSONField(serialize = false)
    public boolean isRedPacket() {
        // Converts source to an int with Utils.getIntValue and looks it up in RedPacketService's
        // current config. A missing item or any exception gives false, so the answer follows
        // whatever config that service holds at the time.
        try {
            return ServiceManager.getService(RedPacketService.class).getRedPacketItemById(Utils.getIntValue(source)) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
