package com.ixritec.machtalk.service;

import android.os.Message;

// Calls from the :CloudService process back into the app process (ServiceHandler).
interface ICloudCallback {
    void receiveMsg(String message);
    void handleResult(in Message msg);
    void handleMsg(int what, String msg);
}
