package com.ixritec.machtalk.socket.message.notify;

import com.ixritec.machtalk.util.Constant;

/**
 * A pushed device alarm (cmd "alarm"), broadcast with the alarm action.
 */
public class AlarmMessage extends NotifyMessage {

    public AlarmMessage() {
        super(Constant.ACTION_MSG_ALARM);
    }
}
