/*
 * Shows one news item: the title and time come from the launching Intent, the body is requested by
 * id through HttpRequestAdapter, and the reply arrives later as a success or failure message in
 * handleMsg. On success the returned HTML is adjusted and loaded into the WebView, and a script
 * run after each page finishes caps image widths. On failure the content is hidden and a tappable
 * retry view is shown. Back presses walk the WebView's history before leaving the screen.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrevan.base.define.ID;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.bean.InformationDetail;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.Utils;

public class InformationDetailActivity extends BaseActivity implements  View.OnClickListener{
    private String TAG = InformationDetailActivity.class.getSimpleName();
    private String msgId;
    private String time;
    private String from;
    private String title;
    private View loadFail;
    private TextView infoTitle;
    private TextView infoTime;
    private WebView webView;
    private ScrollView scrollView;
    private LinearLayout titleContainer;
    @Override
    protected void handleMsg(Message msg){
        super.handleMsg(msg);
        switch (msg.what){
            case ID.MSG_INFOR_DETAIL_SUCCESS:
                // Success carries an InformationDetail in msg.obj; failure carries an object whose
                // toString() is shown to the user.
                onInforDetail(msg,true);
                break;
            case ID.MSG_INFOR_DETAIL_FAIL:
                onInforDetail(msg,false);
                break;
        }

    }
    /**
    * @Description:获取资讯详情
    */
    protected void onInforDetail(Message msg,boolean isSuccess){
        if(isSuccess){
            loadFail.setVisibility(View.GONE);
            titleContainer.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            InformationDetail informationDetail = (InformationDetail)msg.obj;
            String contents = informationDetail.getContent();
            // The check has no semicolon but the replacement needs one, so "height:auto" followed
            // by anything else is left as it is. For example, style="height:auto;" becomes
            // style="width:100%;height:auto;".
            if(contents.contains("height:auto")){
                contents = contents.replaceAll("height:auto;","width:100%;height:auto;");
            }
            showWebView(contents);
        }else{
            // msg.obj must be non-null here, or toString() throws.
            String error = msg.obj.toString();
            Util.showToast(this,error);
            loadFail.setVisibility(View.VISIBLE);
            titleContainer.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
        }
    }
    @Override
    protected void loadViewLayout() {
        Utils.setStatus(this);
        setContentView(R.layout.activity_infor_detail);

    }

    @Override
    protected void findViewById() {
        loadFail = findViewById(R.id.load_fail);
        infoTitle = (TextView) findViewById(R.id.info_title);
        infoTime = (TextView) findViewById(R.id.time);
        webView = (WebView)findViewById(R.id.webView);
        titleContainer = (LinearLayout)findViewById(R.id.ll_title);
        scrollView = (ScrollView)findViewById(R.id.scrollView);
    }

    @Override
    protected void processLogic() throws Exception {
        Intent intent = getIntent();
        msgId = intent.getStringExtra("id");
        time = intent.getStringExtra("time");
        from = intent.getStringExtra("from");
        title = intent.getStringExtra("title");
        HttpRequestAdapter.getInformationDetail(msgId);
        infoTitle.setText(title);
        // The "time" extra is taken as seconds and scaled to milliseconds, so "1500000000" becomes
        // 1500000000000. A missing or non-numeric extra makes parseLong throw.
        time = Util.formatTime(Long.parseLong(time) * 1000, "yyyy-MM-dd HH:mm");
        StringBuffer stringBuffer=new StringBuffer();
        stringBuffer.append(time);
        // The source is added after five spaces only when it is non-null and non-empty. Otherwise
        // only the formatted time is shown.
        if(from!=null&&!from.equals("")){
            stringBuffer.append("     "+from);
        }
        infoTime.setText(stringBuffer.toString());
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load in the same WebView and are reported as handled. Each one adds
                // history, which the back handling below uses.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The script in imgReset needs JavaScript, which is enabled further down in this
                // method.
                imgReset();
            }
        });
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();

    }

    @Override
    protected void setListener() {
        loadFail.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFail.setVisibility(View.GONE);
                // Retry sends the same id again. The content views stay hidden until a success
                // message arrives.
                HttpRequestAdapter.getInformationDetail(msgId);
            }
        });
        webView.setOnKeyListener(new WebKeyListener());
    }

    @Override
    public void onClick(View v) {
        // Same behaviour as the back key: step back through web history first, and close only when
        // none is left.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }
    }

    private void showWebView(String html) {
        String mimeType = "text/html; charset=UTF-8";
        // The null base URL and null history URL load the HTML as a standalone document.
        webView.loadDataWithBaseURL(null,html,mimeType,"UTF-8",null);
    }


    private void imgReset() {
        // Sets max-width 100% on every img element so that images wider than the view are scaled
        // down to fit.
        webView.loadUrl("javascript:(function(){"+
                "var objs = document.getElementsByTagName('img'); "+
                "for(var i=0;i<objs.length;i++)  "+
                "{"
                + "var img = objs[i];       "+
                "img.style.maxWidth = '100%';   "+
                "}"+
                "})()");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Covers back presses when the WebView does not have focus. WebKeyListener covers them
        // while it does, since requestFocus gives it focus at start.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class WebKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down is consumed. Key-up and all other keys go on to normal handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();     //后退
                    return true;    //已处理
                }
            }
            return false;
        }
    }
}
