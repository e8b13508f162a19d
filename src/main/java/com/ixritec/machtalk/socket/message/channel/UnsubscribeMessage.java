/*
 * Builds an unsubscribe frame of type 5 whose payload is a single zero byte with no options.
 * needResponse is set to false and timeout is left empty. MachtalkSDKGlobal.user must already be
 * set, since its password is passed to Util.makeData.
 */
package com.ixritec.machtalk.socket.message.channel;

import com.ixritec.machtalk.bean.Connection;
import com.ixritec.machtalk.socket.message.ChannelMessage;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.Util;

public class UnsubscribeMessage extends ChannelMessage {
    private static final String TAG = UnsubscribeMessage.class.getSimpleName();

    public UnsubscribeMessage() {
        this.needResponse = false;
    }

    @Override
    public byte[] getData(Connection conn) {
        byte[] data = {0};
        return Util.makeData((byte) 5, conn.getSendSerial(), data, null, MachtalkSDKGlobal.user.getPassword());
    }

    @Override
    public void timeout() {
    }
}
