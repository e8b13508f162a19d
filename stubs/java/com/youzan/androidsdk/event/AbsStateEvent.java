/*
 * Stands in for com.youzan.androidsdk.event.AbsStateEvent (Youzan mall SDK): the mall page is
 * ready (its title is known).
 */
package com.youzan.androidsdk.event;

import android.content.Context;

public abstract class AbsStateEvent {
    public abstract void call(Context context);
}
