/*
 * Shows a web mall inside a fragment. processLogic asks the server for the mall's home info. On
 * success, setupYouzan initializes the SDK with the returned client id, inflates a YouzanBrowser
 * inside a pull-to-refresh layout and loads the returned URL; on failure a tap-to-retry layout is
 * shown. The browser's auth, state and share events drive token requests, title updates and a
 * plain-text share intent. Tokens come from CustomRequestManager and are synced into the browser;
 * the login token is cached in loginToken, refreshed on a LOGIN_SUCCESS message and cleared on
 * USER_LOGOUT.
 */
package com.garrevan.garrevan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;
import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.event.AbsStateEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.baseapp.R;
import com.garrevan.bean.YouZanMallHomeInfo;
import com.garrevan.bean.YouZanTokenInfo;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.util.AnimatorUtil;
import com.garrevan.garrevan.util.CustomRequestManager;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixritec.machtalk.http.core.ICallback;

import org.json.JSONObject;

public class YouzanFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String TAG = YouzanFragment.class.getSimpleName();
    /**
     * Request code for the login screen; onActivityResult passes any other request code that
     * returns RESULT_OK (-1) to the browser's receiveFile.
     */
    private static final int LOGIN_ACTIVITY_REQUEST_CODE = 1;

    /**
     * Last token fetched by getLoginToken; setupYouzan reuses it so a rebuilt browser is synced
     * without a new request, and onLogout clears it.
     */
    private YouzanToken loginToken;
    /**
     * Null until setupYouzan runs after a successful home-info reply, and again after onDestroy;
     * token methods and callbacks check it before use.
     */
    private YouzanBrowser mWebView;
    /**
     * Created together with mWebView in setupYouzan, so it is null before the first successful
     * home-info reply; getMallHomeInfo and onGetMallHomeInfo guard for that.
     */
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayout rootLayout;
    private TextView titleTxt;
    private ImageView backImg;
    private View titleLayout;
    private int titleTxtColor;
    /**
     * Holds the loading and load-failed views; it is visible while the home info is fetched or
     * after it fails, and hidden once the browser is built.
     */
    private View exceptionLayout;
    private View loadFailLayout;
    private View loadingLayout;

    @Override
    public void handleMsg(Message msg) {
        // LOGIN_SUCCESS fetches and syncs a fresh login token, USER_LOGOUT clears it and signs the
        // SDK out, and any other message is ignored.
        switch (msg.what) {
            case ID.LOGIN_SUCCESS:
                getLoginToken();
                break;
            case ID.USER_LOGOUT:
                onLogout();
                break;
            default:
                break;
        }
    }

    @Override
    protected View loadViewLayout(LayoutInflater inflater) {
        // A browser left over from an earlier view is destroyed before the new layout is inflated;
        // setupYouzan later builds a fresh one.
        if (mWebView != null) {
            mWebView.destroy();
        }
        return inflater.inflate(R.layout.fragment_youzan_mall, null);
    }

    @Override
    protected void findViewById(View v) {
        rootLayout = (LinearLayout) v.findViewById(R.id.youzan_mall_root);
        titleTxt = (TextView) v.findViewById(R.id.title);
        backImg = (ImageView) v.findViewById(R.id.back_img);
        titleLayout = v.findViewById(R.id.top);
        titleTxtColor = getResources().getColor(R.color.c5);
        exceptionLayout = v.findViewById(R.id.exception_layout);
        loadFailLayout = v.findViewById(R.id.loading_fail);
        loadingLayout = v.findViewById(R.id.loading_progress);
    }

    @Override
    protected void setListener() {
        backImg.setOnClickListener(this);
        loadFailLayout.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void processLogic() {
        // Only when immersion is supported does ImmersionBar adjust titleLayout for the status
        // bar.
        if (Global.sSupportImmersion) {
            ImmersionBar.setTitleBar(mActivity, titleLayout);
        }
        titleTxt.setText(R.string.tab_mall);
        backImg.setVisibility(View.GONE);
        titleLayout.setBackgroundResource(R.color.white);
        titleTxt.setTextColor(titleTxtColor);

        // The browser is not built here, because it needs both the SDK client id and the start URL
        // from the home-info reply.
        getMallHomeInfo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the load-failed view does anything: tapping it retries the home-info request. The
        // back image is hidden in processLogic.
        if (id != R.id.back_img && id == R.id.loading_fail) {
            getMallHomeInfo();
        }
    }

    private void setupYouzan(YouZanMallHomeInfo mallHomeInfo) {
        // The SDK is initialized with the server-supplied client id before the YouzanBrowser below
        // is inflated.
        YouzanSDK.init(getActivity().getApplicationContext(), mallHomeInfo.getClientId(), new YouzanBasicSDKAdapter());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.youzan_mall_browser_layout, null);
        view.setLayoutParams(lp);
        rootLayout.addView(view);
        mRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe);
        mWebView = (YouzanBrowser) view.findViewById(R.id.view);

        mRefreshLayout.setOnRefreshListener(this);
        mWebView.setOnKeyListener(new WebKeyListener());

        mRefreshLayout.setColorSchemeResources(R.color.theme_color_blue);
        // Pull-to-refresh stays off until the first state event enables it.
        mRefreshLayout.setEnabled(false);
        mRefreshLayout.setVisibility(View.VISIBLE);
        exceptionLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.GONE);

        mWebView.setWebViewClient(new SetWebViewClient());

        // When a page needs login and the message server is connected, a login token is fetched.
        // Without a connection and with no saved login, the login screen opens and its result
        // comes back to onActivityResult; with a saved login but no connection, nothing is done.
        // Pages that need no login get an init token.
        mWebView.subscribe(new AbsAuthEvent() {
            @Override
            public void call(Context context, boolean needLogin) {
                Log.e("YouzanFragment", "needLogin:" + needLogin);

                if (needLogin) {
                    if(MachtalkSDK.getMessageManager().isServerConnected()){
                        getLoginToken();
                    }else if (!UserManager.isSaveLogin()) {
                        Intent li = Actions.getIntent("app_login");
                        startActivityForResult(li, LOGIN_ACTIVITY_REQUEST_CODE);
                    }
                }else{
                    getInitToken();
                }

            }
        });

        mWebView.subscribe(new AbsStateEvent() {
            @Override
            public void call(Context context) {
                // Each state event shows the page title as the fragment title, stops the refresh
                // spinner and allows pull-to-refresh.
                titleTxt.setText(mWebView.getTitle());
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setEnabled(true);
            }
        });

        mWebView.subscribe(new AbsShareEvent() {
            @Override
            public void call(final Context context, GoodsShareModel data) {
                // Description and link are joined with no separator, so a description "Sale" and a
                // link "x" give the text "Salex".
                String content = data.getDesc() + data.getLink();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, data.getTitle());
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        // A token is chosen before the first load. Users who cannot log in get an init token, and
        // a cached login token is synced directly. Otherwise a login token is requested only if
        // the server is connected. If none of these applies, the page loads without a token and
        // may raise an auth event.
        if (!Global.user.canLogin()) {
            getInitToken();
        } else if (loginToken != null) {
            mWebView.sync(loginToken);
        } else if (MachtalkSDK.getMessageManager().isServerConnected()) {
            getLoginToken();
        }

        // The URL loads right away, while any token request started above is still running in the
        // background.
        mWebView.loadUrl(mallHomeInfo.getUrl());
    }

    @Override
    public void onRefresh() {
        if (mWebView != null){
            // The reload leaves the spinner running until onPageFinished or the next state event
            // turns it off.
            mWebView.reload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For the login request only a cancel is handled; a successful login gets no action here.
        if (requestCode == LOGIN_ACTIVITY_REQUEST_CODE){
            if (resultCode == Activity.RESULT_CANCELED) {
                // Login was cancelled, so leave the page that asked for it
                Log.e("YouzanFragment", "onActivityResult login RESULT_CANCELED");
                if (mWebView != null) {
                    mWebView.pageGoBack();
                }
            }
        }else if (resultCode == -1 && mWebView != null){
            mWebView.receiveFile(requestCode, data);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        // The browser is resumed before super.onResume, while onPause pauses it after
        // super.onPause.
        if (mWebView != null) {
            mWebView.onResume();
        }

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The reference is nulled so that late network callbacks and key events, which check for
        // null, skip the destroyed browser.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    protected void getLoginToken() {
        Log.i(TAG, "开始登录商城.");
        // Returns quietly if the fragment is detached or the browser is not yet built, for example
        // when LOGIN_SUCCESS arrives before the home info.
        if (getActivity() == null || mWebView == null) {
            return;
        }

        ICallback callback = new HttpCallback<YouZanTokenInfo>() {

            @Override
            public void onSuccess(YouZanTokenInfo result) {
                Log.e(TAG,"getLoginToken YouZanTokenInfo onSuccess");

                if (result != null) {
                    try {
                        // The result is turned into a JSONObject for the YouzanToken constructor;
                        // any parse or build failure is logged and loginToken is left unchanged.
                        JSONObject responseJsonObj = new JSONObject(result.toJsonObject().toString());

                        // The token is cached before syncing so that setupYouzan can sync it again
                        // without another request.
                        loginToken = new YouzanToken(responseJsonObj);
                        if (mWebView != null){
                            mWebView.sync(loginToken);
                        }
                    }catch (Exception e){
                        Log.e(TAG, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(String result) {
                Log.e(TAG,"getLoginToken YouZanTokenInfo onFailed:" + result);
            }
        };

        CustomRequestManager.getYouZanMallLoginToken(callback);
    }

    protected void onLogout() {
        Log.i(TAG, "退出商城.");
        // The token is cleared at once, before the server replies, so a later setupYouzan will not
        // sync it.
        loginToken = null;

        ICallback callback = new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                Log.d(TAG,"onLogout onSuccess a");
                try {
                    // The SDK logout runs whether the server logout succeeds or fails. If the
                    // fragment has been detached, getActivity() is null and the resulting
                    // exception is caught and logged.
                    YouzanSDK.userLogout(getActivity().getApplicationContext());
                }catch (Exception e){
                    Log.e(TAG, "YouzanSDK userLogout error:" + e.getMessage());
                }
            }

            @Override
            public void onFailed(String result) {
                Log.d(TAG,"onLogout onFailed:" + result);
                try {
                    YouzanSDK.userLogout(getActivity().getApplicationContext());
                }catch (Exception e){
                    Log.e(TAG, "YouzanSDK userLogout error:" + e.getMessage());
                }
            }
        };
        CustomRequestManager.logoutYouZanMall(callback);
    }

    /**
     * Works like getLoginToken, but the token is only synced, never cached, so each call makes a
     * new request.
     */
    private void getInitToken() {
        if (getActivity() == null || mWebView == null) {
            return;
        }

        ICallback callback = new HttpCallback<YouZanTokenInfo>() {

            @Override
            public void onSuccess(YouZanTokenInfo result) {
                Log.e(TAG,"getInitToken YouZanTokenInfo onSuccess");

                if (result != null) {
                    try {
                        JSONObject responseJsonObj = new JSONObject(result.toJsonObject().toString());
                        YouzanToken youzanToken = new YouzanToken(responseJsonObj);
                        if (mWebView != null) {
                            mWebView.sync(youzanToken);
                        }
                    }catch (Exception e){
                        Log.e(TAG, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(String result) {
                Log.e(TAG,"getInitToken YouZanTokenInfo onFailed:" + result);
            }
        };

        CustomRequestManager.getYouZanMallInitToken(callback);
    }

    private void getMallHomeInfo () {
        // During the request the loading animation shows inside exceptionLayout, while the browser
        // and the retry view are hidden.
        AnimatorUtil.stopGPlusLoadingAnimator(loadingLayout);
        AnimatorUtil.startGPlusLoadingAnimator(loadingLayout);
        if (mRefreshLayout != null) {
            mRefreshLayout.setVisibility(View.GONE);
        }
        exceptionLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadFailLayout.setVisibility(View.GONE);
        ICallback callback = new HttpCallback<YouZanMallHomeInfo>() {

            @Override
            public void onSuccess(YouZanMallHomeInfo result) {
                Log.e(TAG,"getMallHomeUrl onSuccess");
                if (result != null) {
                    try {
                        // The browser is built only when both the URL and the client id are
                        // present. A missing field, a null result, an exception or a failed
                        // request all lead to the retry view.
                        if (result.getUrl() != null && result.getClientId() != null){
                            onGetMallHomeInfo(true, result);
                        }else{
                            onGetMallHomeInfo(false, null);
                        }
                    }catch (Exception e){
                        onGetMallHomeInfo(false, null);
                        Log.e(TAG, e.getMessage());
                    }
                }else{
                    onGetMallHomeInfo(false, null);
                }
            }

            @Override
            public void onFailed(String result) {
                onGetMallHomeInfo(false, null);
                Log.e(TAG,"getMallHomeUrl onFailed:" + result);
            }
        };

        CustomRequestManager.getYouZanMallHomeUrl(callback);
    }

    /**
     * The loading animation stops in both cases; on failure the browser is hidden and the
     * tap-to-retry view is shown.
     */
    private void onGetMallHomeInfo(boolean success, YouZanMallHomeInfo result) {
        AnimatorUtil.stopGPlusLoadingAnimator(loadingLayout);
        if (success) {
            setupYouzan(result);
        }else{
            if (mRefreshLayout != null) {
                mRefreshLayout.setVisibility(View.GONE);
            }
            exceptionLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.VISIBLE);
        }
    }

    //设置返回键动作
    class  WebKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of the back key is handled, and pageGoBack's result decides
            // whether the key is consumed. Key-ups, other keys and a missing browser all return
            // false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {//按下
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK://返回键
                        if (mWebView != null) {
                            return mWebView.pageGoBack();
                        }
                        break;
                }
            }
            return false;
        }
    }

    class SetWebViewClient extends WebViewClient{

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished page load stops the pull-to-refresh spinner, if it has been created.
            super.onPageFinished(view, url);
            Log.i(TAG, "OnPageFinished url: "+url);
            if (mRefreshLayout != null) {
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

}
