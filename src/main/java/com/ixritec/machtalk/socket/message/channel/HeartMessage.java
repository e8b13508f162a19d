/*
 * Supplies the keep-alive frame: connections marked old get the text line {0} plus a newline, and
 * all others get a fixed three-byte frame.
 */
package com.ixritec.machtalk.socket.message.channel;

import com.ixritec.machtalk.bean.Connection;
import com.ixritec.machtalk.socket.message.ChannelMessage;

public class HeartMessage extends ChannelMessage {

    @Override
    public byte[] getData(Connection conn) {
        return conn.isOld() ? "{0}\n".getBytes() : new byte[]{(byte) 170, (byte) 187, 1};
    }

    @Override
    public void timeout() {
    }
}
