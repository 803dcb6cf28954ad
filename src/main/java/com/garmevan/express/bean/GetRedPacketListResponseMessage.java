/*
 * Adds a RedPacketDetail list to BaseMessage. The list starts empty, so the getter returns null
 * only if null was passed to the setter.
 */
package com.garmevan.express.bean;

import java.util.ArrayList;

public class GetRedPacketListResponseMessage extends BaseMessage {

    private ArrayList<RedPacketDetail> redPackets = new ArrayList<RedPacketDetail>();

    public ArrayList<RedPacketDetail> getRedPackets() {
        return redPackets;
    }

    public void setRedPackets(ArrayList<RedPacketDetail> redPackets) {
        this.redPackets = redPackets;
    }

}
