/*
 * Base for messages sent over a connection: by default handle(byte[], byte[]) accepts anything and
 * getData yields no bytes, and each subclass must define timeout.
 */
package com.ixritec.machtalk.socket.message;

import com.ixritec.machtalk.bean.Connection;
import com.ixritec.machtalk.bean.Message;

public abstract class ChannelMessage extends Message {
    @Override
    public boolean handle(byte[] opt, byte[] data) {
        return true;
    }

    public byte[] getData(Connection connection) {
        return null;
    }

    @Override
    public abstract void timeout();
}
