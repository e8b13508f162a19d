/*
 * Stands in for com.youzan.androidsdk.event.AbsShareEvent (Youzan mall SDK): the mall page shares
 * a product.
 */
package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.model.goods.GoodsShareModel;

public abstract class AbsShareEvent {
    public abstract void call(Context context, GoodsShareModel data);
}
