/*
 * Shows one named view taken from the XmlContainer of the device given in the launching intent,
 * and tints the status bar from the first background color found down that view's first children.
 * On resume and pause it shows or closes the page's float menu and resumes or pauses the
 * container's WebView. MSG_NOTIFY messages that report an "unbind" or "reset" for this device,
 * matched by id or pid, end the page. exit() finishes the screen at once but posts teardown so
 * that it runs no sooner than one second after the layout loaded, plus 150 ms.
 */
package com.garrevan.view.widget;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.WebViewUtil;
import com.garrevan.view.R;
import com.garrevan.view.service.ViewManager;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ViewGlobal;

public class PageView extends BaseContainer {

    protected static String TAG = PageView.class.getSimpleName();

    /**
     * Root view of the page; the status bar tint and the deferred teardown in exit() both read it.
     */
    private BaseView view = null;

    private String pageName;
    private FloatMenuView menu;
    /**
     * deviceId comes from the intent and devicePid from the device; a message naming either one
     * counts as meant for this page.
     */
    private String deviceId = null;
    private String devicePid;

    private FrameLayout pageFrameLayout = null;

    private String scroll = "false";

    /**
     * Reset in loadViewLayout and measured against in exit() to enforce the one-second minimum.
     */
    private long time = System.currentTimeMillis();

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.MSG_NOTIFY:
                if (msg.obj instanceof String) {
                    String msgId = (String) msg.obj;
                    // msg.obj is a message id, resolved into the full message through DataUtil.
                    Msg officialMsg = DataUtil.getMsgWithId(msgId);

                    if (deviceId != null && officialMsg != null && (deviceId.equals(officialMsg.getDeviceId())
                            || (devicePid != null && devicePid.equals(officialMsg.getDeviceId())))) {
                        if ("unbind".equals(officialMsg.getOfficialId()) || "reset".equals(officialMsg.getOfficialId())) {
                            Log.i(TAG, "device has been deleted by host, finish");
                            exit();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.page);
        time = System.currentTimeMillis();
    }

    @Override
    protected void processLogic() throws Exception {
        pageFrameLayout = (FrameLayout) findViewById(R.id.page_frame_layout);
        Intent intent = getIntent();
        this.pageName = intent.getStringExtra("pageName");
        this.deviceId = intent.getStringExtra("deviceId");
        XmlContainer container = ViewManager.getContainer(deviceId, true);
        if (container == null) {
            Log.e(TAG, "Invalid deviceId = " + deviceId);
            // Without a container the page finishes and none of its views, menu or status bar
            // setup are made.
            this.finish();
        } else {
            this.device = container.getDevice();
            if (this.device != null) {
                this.devicePid = device.getPid();
            }

            view = container.getView(pageName);

            // This cast requires the page root to be a LinearView whenever it is non-null.
            if (view != null && !((LinearView) view).getScroll().equals("false") && Boolean.parseBoolean(scroll)) {
                ScrollView scrollView = new ScrollView(context);
                pageFrameLayout.addView(scrollView, 0);

                // Params come from adding the ScrollView to the FrameLayout and are changed in
                // place to fill the frame.
                ViewGroup.LayoutParams ps = scrollView.getLayoutParams();
                ps.width = ViewGroup.LayoutParams.MATCH_PARENT;
                ps.height = ViewGroup.LayoutParams.MATCH_PARENT;

                scrollView.setVerticalScrollBarEnabled(false);

                if (view != null) {
                    // An Android view can have only one parent, so the shared view is detached
                    // from any earlier page before it is added here.
                    ViewGroup parent = (ViewGroup) view.getView().getParent();
                    if (parent != null) {
                        parent.removeView(view.getView());
                    }

                    scrollView.addView(view.getView());
                    view.show();
                }
            } else {
                if (view != null) {
                    ViewGroup parent = (ViewGroup) view.getView().getParent();
                    if (parent != null) {
                        parent.removeView(view.getView());
                    }

                    pageFrameLayout.addView(view.getView());
                    view.show();
                }
            }

            // The float menu is found by the name pageName + "FloatMenu" and may be null; it is
            // shown in onResume and closed in onPause.
            menu = (FloatMenuView) container.getView(pageName + "FloatMenu");
            // "init" fires after the view is shown; exit() fires the matching "close".
            container.trigger("init", pageName);

            setImmersionBar();
        }
    }

    private void setImmersionBar() {
        if (mImmersionBar != null) {
            String bkImg = view != null ? findFirstBkImg(view) : null;
            if (bkImg != null && bkImg.startsWith("#")) {
                // A comma list such as a gradient uses only its first color.
                if (bkImg.contains(",")) {
                    String[] bkColors = bkImg.split(",");
                    bkImg = bkColors[0];
                }

                // "#RRGGBB" is compared as one packed number, so "#FFFFFF" (0xFFFFFF > 0xFFFFC8)
                // gets dark status bar icons while "#FEFFFF" does not; longer strings are read as
                // "#AARRGGBB" with the alpha dropped, so "#80FFFFFF" compares FFFFFF.
                if (bkImg.length() == 7) {
                    int backColor = Integer.valueOf(bkImg.substring(1), 16);
                    if (backColor > 0xFFFFC8) {
                        mImmersionBar.statusBarDarkFont(true);
                    }
                } else {
                    int backColor = Integer.valueOf(bkImg.substring(3), 16);
                    if (backColor > 0xFFFFC8) {
                        mImmersionBar.statusBarDarkFont(true);
                    }
                }

                Log.i(TAG, "page页面沉浸式状态栏颜色：" + bkImg);
                mImmersionBar.fitsSystemWindows(true).statusBarColor(bkImg).init();
            } else {
                // Pages with no background, or whose background is not a "#" color, get the
                // half_transparent status bar.
                mImmersionBar.fitsSystemWindows(true).statusBarColor(R.color.half_transparent).init();
            }
        }
    }

    /**
     * Returns the first non-null bkImg met while walking down first children only; sibling views
     * are never checked.
     */
    private String findFirstBkImg(BaseView view) {
        if (view != null && view.getBkImg() != null) {
            return view.getBkImg();
        }

        if (view.getChildren() != null && view.getChildren().size() > 0) {
            return findFirstBkImg((BaseView) view.getChildren().get(0));
        }

        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks this page as current each time it comes to the front.
        ViewGlobal.currentPage = this;

        if (menu != null) {
            menu.show();
        }

        XmlContainer container = ViewManager.getContainer(deviceId, true);
        if (container != null) {
            WebView web = container.getWebView();
            WebViewUtil.resumeBrowser(web);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through exit() so dialogs close and teardown is scheduled instead of a plain
        // finish.
        exit();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (menu != null) {
            menu.close();
        }

        XmlContainer container = ViewManager.getContainer(deviceId, true);
        if (container != null) {
            WebView web = container.getWebView();
            WebViewUtil.pauseBrowser(web);
        }
    }

    @Override
    public void exit() {
        // Open dialogs are closed before the page finishes so none remain over the next screen.
        ViewGlobal.instance().closeDialog();
        ViewGlobal.instance().closeAppDialog();

        // 页面打开不足1秒时，等待后再退出
        long elapsed = System.currentTimeMillis() - this.time;
        long wait = 0;
        if (elapsed < 1000) {
            // Only the rest of the second is waited, without blocking the UI thread. A page opened
            // 300 ms ago waits 700 ms more before its teardown.
            wait = 1000 - elapsed;
        }

        // finish() is not delayed; only the teardown below waits.
        PageView.this.finish();

        Handler handler = new Handler();
        // Teardown runs 150 ms after that wait. The container is looked up again, and a null
        // result skips all teardown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XmlContainer container = ViewManager.getContainer(deviceId, true);
                if (container != null) {
                    // Teardown happens only when the container still exists, running the "close"
                    // trigger before the view is closed and the frame emptied.
                    container.trigger("close", pageName);
                    if (view != null) {
                        view.close();
                    }

                    if (pageFrameLayout != null) {
                        pageFrameLayout.removeAllViews();
                    }

                    WebView web = container.getWebView();
                    if (web != null) {
                        web.loadUrl("");
                    }
                }
            }
        }, wait + 150);
    }

    @Override
    public void onAttachedToWindow() {
        ViewManager.hide(this.getWindow().getDecorView());
        super.onAttachedToWindow();
    }
}
