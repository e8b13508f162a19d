package com.ixritec.machtalk.socket.message.notify;

import com.ixritec.machtalk.util.Constant;

/**
 * A pushed device fault (cmd "fault"), broadcast with the fault action.
 */
public class FaultMessage extends NotifyMessage {

    public FaultMessage() {
        super(Constant.ACTION_MSG_FAULT);
    }
}
