/*
 * Stands in for com.youzan.androidsdk.event.AbsAuthEvent (Youzan mall SDK): the mall page asks
 * for the user's login.
 */
package com.youzan.androidsdk.event;

import android.content.Context;

public abstract class AbsAuthEvent {
    public abstract void call(Context context, boolean needLogin);
}
