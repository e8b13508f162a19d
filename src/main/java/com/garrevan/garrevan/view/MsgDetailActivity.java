/*
 * Shows one message passed in the launching intent under "msgInfo". Device messages and most
 * official messages appear as plain text, URL-level official messages load into the WebView, and
 * normal-level official messages start a detail request whose outcome comes back through handleMsg
 * and is rendered as HTML by refreshWebView. For any non-null message, processLogic then marks it
 * read in storage, cancels its notification, and, for device messages with a device id, sends
 * MSG_NEW_DEVICE. The WebView is paused and resumed with the activity and destroyed with it.
 */
package com.garrevan.garrevan.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.WebViewUtil;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.ixritec.machtalk.bean.export.OfficialDetail;

/**
 * 信息详情页
 * 
 */
public class MsgDetailActivity extends BaseActivity {
    public static final String TAG = MsgDetailActivity.class.getSimpleName();

    private TextView titleTxt;

    private TextView contentTxt;

    private TextView timeTxt;

    private WebView contentWeb;

    /**
     * Handles the success and failure ids for the detail request started in processLogic; any
     * other message id is ignored.
     */
    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.GET_MSG_DETAIL_SUCCESS: {// 获取信息详情成功
                onGetDetail(msg, true);
            }
            break;
            case ID.GET_MSG_DETAIL_FAIL: {// 获取信息详情失败
                onGetDetail(msg, false);
            }
            break;
        }
    }

    /**
     * On success obj must be an OfficialDetail and on failure a String error text; a null obj does
     * nothing in either case.
     */
    protected void onGetDetail(Message msg, boolean isSuccess) {
        if (isSuccess) {
            if (msg.obj != null) {
                OfficialDetail item = (OfficialDetail) msg.obj;
                refreshWebView(item);
            }
        } else {
            String errorInfo = (String) msg.obj;
            if (errorInfo != null) {
                Util.showToast(errorInfo);
            }
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.layout_msg_detail);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void findViewById() {
        super.findViewById();
        contentTxt = (TextView) this.findViewById(R.id.content_txt);
        // Lets long plain-text content scroll inside the TextView itself.
        contentTxt.setMovementMethod(new ScrollingMovementMethod());
        titleTxt = (TextView) this.findViewById(R.id.title_txt);
        timeTxt = (TextView) this.findViewById(R.id.time_txt);
        contentWeb = (WebView) this.findViewById(R.id.content_web);
    }

    @Override
    protected void setListener() {
        contentWeb.getSettings().setDefaultTextEncodingName("UTF-8");
        contentWeb.setBackgroundColor(0); // 设置背景色
        // Loading each clicked URL in this same view and returning true keeps link navigation
        // inside the WebView rather than passing it to another app.
        contentWeb.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                // 如果不需要其他对点击链接事件的处理返回true，否则返回false
                return true;
            }
        });

    }

    @SuppressLint("NewApi")
    @Override
    protected void processLogic() throws Exception {
        titleView.setText(R.string.title_msg_list_detail);
        // Filled by MsgListActivity's item click; a missing extra gives null and falls to the
        // no-message tip below.
        Msg msg = (Msg) getIntent().getSerializableExtra("msgInfo");
        if (msg != null && msg.getType() != null) {
            if ("typeDevice".equals(msg.getType())
                    && msg.getLevel() != null) {
                String recvTime = "";
                if (msg.getRecvTime() != null) {
                    // A time containing 'T' has every 'T' replaced by a space; any other value
                    // must be numeric text for parseLong, which throws NumberFormatException
                    // otherwise, and is formatted as hour and minute only.
                    if (msg.getRecvTime().contains("T")) {
                        recvTime = msg.getRecvTime().replace("T", " ");
                    } else {
                        recvTime = Util.formatTime(Long.parseLong(msg.getRecvTime()), "HH:mm");
                    }
                }
                // Levels "levelNotify", "5" and "6" take the title and "levelFault" the
                // description; any other level leaves the title view unchanged.
                if ("levelNotify".equals(msg.getLevel())
                        || "5".equals(msg.getLevel())
                        || "6".equals(msg.getLevel())) {
                    titleTxt.setText(msg.getTitle());
                } else if ("levelFault".equals(msg.getLevel())) {
                    titleTxt.setText(msg.getDescription());
                }

                timeTxt.setText(recvTime);

                contentWeb.setVisibility(View.GONE);
                contentTxt.setVisibility(View.VISIBLE);
                contentTxt.setText(msg.getContent());
            } else if ("typeOfficial".equals(msg.getType())
                    && msg.getLevel() != null) {

                titleTxt.setText(msg.getTitle());
                String recvTime = "";
                if (msg.getRecvTime() != null) {
                    if (msg.getRecvTime().contains("T")) {
                        recvTime = msg.getRecvTime().replace("T", " ");
                    } else {
                        recvTime = Util.formatTime(Long.parseLong(msg.getRecvTime()), "HH:mm");
                    }
                }
                timeTxt.setText(recvTime);
                if ("levelOfficialNormal".equals(msg.getLevel())) {
                    Log.i(TAG, "----LEVEL_NORMAL----:" + msg.getOfficialId());
                    contentWeb.setVisibility(View.VISIBLE);
                    contentTxt.setVisibility(View.GONE);
                    // The request is posted to the current thread's looper, so it runs after
                    // processLogic has finished rather than inside it.
                    new Handler().post(new Runnable() {
                        public void run() {
                            // handleMsg reacts to the GET_MSG_DETAIL success and failure ids, and
                            // refreshWebView draws a successful result.
                            HttpRequestAdapter.getMsgDetail(msg.getOfficialId());

                        }
                    });
                } else if ("levelOfficialUrl".equals(msg.getLevel())) {
                    Log.i(TAG, "----LEVEL_URL----" + msg.getContent());
                    contentTxt.setVisibility(View.GONE);
                    contentWeb.setVisibility(View.VISIBLE);
                    contentWeb.loadUrl(msg.getContent());

                } else if ("levelOfficialReply".equals(msg.getLevel())) {
                    Log.i(TAG, "----LEVEL_REPLY----" + msg.getContent());
                    contentTxt.setVisibility(View.VISIBLE);
                    contentWeb.setVisibility(View.GONE);
                    contentTxt.setText(msg.getContent());
                } else {
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        contentWeb.setVisibility(View.GONE);
                        contentTxt.setVisibility(View.VISIBLE);
                        contentTxt.setText(msg.getContent());
                    }
                }
            }
        } else {
            // Reached when the message or its type is null; a known type with a null level or an
            // unknown type sets no content at all.
            contentWeb.setVisibility(View.GONE);
            contentTxt.setVisibility(View.VISIBLE);
            contentTxt.setText(R.string.tip_no_msg);
        }

        if (msg != null) {

            // Stores "1" in the ISREAD column so the message counts as read.
            DataUtil.updateMsg(msg.getId(), new String[] {
                "ISREAD"
            }, new String[] {
                "1"
            });

            if ("typeDevice".equals(msg.getType())
                    && msg.getDeviceId() != null) {
                BaseHandler.sendMsg(ID.MSG_NEW_DEVICE, msg.getId());
            }

            NotificationManager notifyManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the message id parsed as an int, so a non-numeric id throws
            // NumberFormatException here.
            notifyManager.cancel(Integer.valueOf(msg.getId()));
        }
    }

    @Override
    public void back(View v) {
        finish();
    }

    private void refreshWebView(OfficialDetail item) {
        titleTxt.setText(item.getTitle());
        // Example: "&amp;lt;p&amp;gt;" loses each "&amp;" to become "lt;pgt;", then "lt;" and
        // "gt;" turn into "<" and ">", giving "<p>"; "quot;" becomes a double quote.
        String content = item.getContent().replaceAll("&amp;", "").replaceAll("quot;", "\"")
                .replaceAll("lt;", "<").replaceAll("gt;", ">");
        contentWeb.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void onResume() {
        super.onResume();
        WebViewUtil.resumeBrowser(contentWeb);
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void onPause() {
        super.onPause();
        // Focus is cleared before the WebView is paused.
        contentWeb.clearFocus();
        WebViewUtil.pauseBrowser(contentWeb);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentWeb != null) {
            contentWeb.destroy();
        }
    }

}
