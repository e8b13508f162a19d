/*
 * Library splash screen with its app guide step turned off.
 */
package com.ixsara.zhihuiyun;

public class SplashActivity extends com.garrevan.garrevan.view.SplashActivity {

    @Override
    protected boolean needAppGuide() {
        return false;
    }

}
