package com.ixritec.machtalk.socket.message.notify;

import com.ixritec.machtalk.util.Constant;

/**
 * A pushed official message (cmd "message"), broadcast with the official action.
 */
public class OfficialMessage extends NotifyMessage {

    public OfficialMessage() {
        super(Constant.ACTION_MSG_OFFICIAL);
    }
}
