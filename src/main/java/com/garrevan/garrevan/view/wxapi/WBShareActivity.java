package com.garrevan.garrevan.view.wxapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * use to sina weibo callback.
 */
public class WBShareActivity extends WBShareCallBackActivity{

}
