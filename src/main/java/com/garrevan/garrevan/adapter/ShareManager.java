/*
 * Wraps the Umeng social SDK so an activity can share a title, text, image and link to WeChat,
 * WeChat Moments, QQ, Qzone, Sina Weibo, SMS or email. The constructor gets the UMShareAPI and
 * builds one ShareAction with the listener as its callback. configPlatforms sets process-wide SDK
 * flags and platform keys, then calls openWebview. Callers fill in content through the setters and
 * then call createShareDialog; a tap in its grid sends the chosen SHARE_MEDIA to
 * generateShareMedia, which reads the stored fields and fires the shared ShareAction. closeWebview
 * releases whatever WebView openWebview created.
 */
package com.garrevan.garrevan.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.WebViewUtil;
import com.garrevan.baseapp.R;

public class ShareManager {
    private static final String TAG = "ShareManager";
    private String shareContent;
    /**
     * Null until one of the setShareImg overloads runs; the latest call wins. Most platform
     * branches pass it as is.
     */
    private  UMImage shareImage;
    private Activity mActivity = null;
    private UMShareAPI shareAPI = null;
    /**
     * Defaults to the app name, resolved in the constructor.
     */
    private String shareTitle;
    /**
     * One action is reused for every share, so each branch of generateShareMedia sets the
     * platform, media, link, text and title again before calling share().
     */
    private ShareAction shareAction;
    /**
     * Non-null only between openWebview creating it and closeWebview destroying it.
     */
    private WebView webView;
    /**
     * Null until setShareType is called; only the Sina branch reads it.
     */
    private ShareType shareType;
    /**
     * Defaults to the app download URL. Every branch except Sina passes it as the link; Sina
     * passes an empty link.
     */
    private String targetUrl = AppConfig.APP_DOWNLOAD_URL;

    public enum ShareType{
        APP, 
        DEVICE
    }
    /**
     * mShareListener is set by its field initializer, which runs before this constructor body, so
     * the callback set here is never null.
     */
    public ShareManager(Activity activity) {
        this.mActivity = activity;
        shareTitle = mActivity.getString(R.string.app_name);
        shareAPI = UMShareAPI.get(mActivity);
        shareAction = new ShareAction(mActivity);
        shareAction.setCallback(mShareListener);
    }
    /**
     * The Config and Log flags are static, so they affect every share in the process. They turn
     * SDK logging off, turn the share editor on and turn toast tips off. Keys for Sina, Qzone and
     * WeChat come from AppConfig.
     */
    public void configPlatforms() {
        Log.LOG = false;
        Config.OpenEditor = true;
        Config.IsToastTip = false;
        PlatformConfig.setSinaWeibo(AppConfig.SINA_APP_KEY, AppConfig.SINA_APP_SECRET);
        PlatformConfig.setQQZone(AppConfig.QQ_APP_ID, AppConfig.QQ_APP_KEY);
        PlatformConfig.setWeixin(AppConfig.WX_APP_ID, AppConfig.WX_APP_KEY);
        openWebview();
    }

    public void setShareString(String content){
        shareContent = content;
    }
    
    public void setShareTitle(String title){
        shareTitle = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImg(Bitmap img){
        shareImage = new UMImage(mActivity, img);
    }
    public void setShareImg(int resId){
        shareImage = new UMImage(mActivity, resId);
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }

    /**
     * items, platforms and icons are parallel arrays indexed by the grid position, for example
     * position 0 maps to the first label, SHARE_MEDIA.WEIXIN and ic_wx. The adapter's count comes
     * from the string array, so that array must line up with these seven entries.
     */
    public void createShareDialog(){
        final CloudDialog shareDialog = DialogUtil.createDialog(mActivity, 7);
        final String[] items = mActivity.getResources().getStringArray(R.array.share_media_name);
        final SHARE_MEDIA[] platforms = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.SMS,
                SHARE_MEDIA.EMAIL
        };
        int[] icons = new int[]{R.drawable.ic_wx,
                R.drawable.ic_wx_circle,
                R.drawable.ic_qq,
                R.drawable.ic_qzone,
                R.drawable.ic_sina,
                R.drawable.ic_sms,
                R.drawable.ic_email
        };
        shareDialog.getGridView().setAdapter(new ShareDialogAdapter(items, icons));
        shareDialog.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, tapping position 2 picks SHARE_MEDIA.QQ; the dialog is dismissed
                // after the share call returns.
                SHARE_MEDIA platform = platforms[position];
                generateShareMedia(platform);
                shareDialog.dismiss();
            }
        });
        shareDialog.show();
    }

    /**
     * WeChat and Moments both check that the WeChat client is installed, and Qzone checks the QQ
     * client; on a miss they only show a toast. The other branches share directly.
     */
    private void generateShareMedia(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                if(!shareAPI.isInstall(mActivity, SHARE_MEDIA.WEIXIN)){
                    Util.showToast(R.string.share_noinstall_weixin);
                }
                else {
                    shareAction.setPlatform(platform)
                            .withMedia(shareImage)
                            .withTargetUrl(this.targetUrl)
                            .withText(shareContent)
                            .withTitle(shareTitle)
                            .share();                    
                }

                break;
            case WEIXIN_CIRCLE:
                if(!shareAPI.isInstall(mActivity, SHARE_MEDIA.WEIXIN)){
                    Util.showToast(R.string.share_noinstall_weixin);
                }
                else {
                    shareAction.setPlatform(platform)
                            .withMedia(shareImage)
                            .withTargetUrl(this.targetUrl)
                            .withText(shareContent)
                            .withTitle(shareContent)
                            .share();                    
                }

                break;
            case QQ:
                    shareAction.setPlatform(platform)
                            .withMedia(shareImage)
                            .withTargetUrl(this.targetUrl)
                            .withText(shareContent)
                            .withTitle(shareTitle)
                            .share();                    

                break;
            case QZONE:
                if(!shareAPI.isInstall(mActivity, SHARE_MEDIA.QQ)){
                    Util.showToast(R.string.share_noinstall_qq);
                }
                else {
                    shareAction.setPlatform(platform)
                            .withMedia(shareImage)
                            .withTargetUrl(this.targetUrl)
                            .withText(shareContent)
                            .withTitle(shareTitle)
                            .share();                    
                }

                break;
            case SINA:
                //新浪微博
                UMImage umImage = shareImage;
                if(this.shareType == ShareType.APP){
                    umImage = new UMImage(mActivity, R.drawable.virtual_main);
                }
                // Link and title are empty here, so all content travels in the text, which the
                // sina_share string prefixes.
                shareAction.setPlatform(platform)
                        .withMedia(umImage)
                        .withTargetUrl("")
                        .withText(Global.context.getString(R.string.sina_share) + shareContent)
                        .withTitle("")
                        .share();
                break;
            case SMS:
                // The cast picks the UMImage overload of withMedia, so the SMS share carries no
                // image.
                shareAction.setPlatform(platform)
                        .withMedia((UMImage) null)
                        .withTargetUrl(this.targetUrl)
                        .withText(shareContent)
                        .withTitle(shareTitle)
                        .share();

                break;
            case EMAIL:
                shareAction.setPlatform(platform)
                        .withMedia(shareImage)
                        .withTargetUrl(this.targetUrl)
                        .withText(shareContent)
                        .withTitle(shareTitle)
                        .share();
                break;
            default:
                break;
        }
    }
    UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Each grid cell is a single TextView with its platform icon drawn above the label. Recycled
     * views get their holder back from the view tag.
     */
    public class ShareDialogAdapter extends BaseAdapter {
        private String[] data;
        private int[] icons;

        public class DialogHolder {

            public TextView name;
        }

        public ShareDialogAdapter(String[] data, int[] icons) {
            this.data = data;
            this.icons = icons;
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int postion) {
            return data[postion];
        }

        @Override
        public long getItemId(int postion) {
            return postion;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            DialogHolder holder;
            if(convertView == null){
                // The cast at the next step requires the root of grid_view_item to be a TextView.
                convertView = View.inflate(mActivity, R.layout.grid_view_item, null);
                holder = new DialogHolder();
                holder.name = (TextView) convertView;
                convertView.setTag(holder);
            }
            else {
                holder = (DialogHolder) convertView.getTag();
            }
            holder.name.setText(data[postion]);
            Drawable icDrawable = null;
            // The icon is loaded again from icons[position] on every bind, because a recycled cell
            // may have shown another platform.
            icDrawable = mActivity.getResources().getDrawable(icons[postion]);
            holder.name.setCompoundDrawablesWithIntrinsicBounds(null, icDrawable, null, null);
            return convertView;
        }
    }

    /**
     * A WebView is created and handed to WebViewUtil.resumeBrowser only when the Sina or the QQ
     * client is missing.
     */
    public void openWebview() {
        com.garrevan.base.util.Log.i("ShareManager", "ShareManager openWebview");
        if(!shareAPI.isInstall(mActivity, SHARE_MEDIA.SINA) || !shareAPI.isInstall(mActivity, SHARE_MEDIA.QQ)) {
            webView = new WebView(mActivity);
            WebViewUtil.resumeBrowser(webView);
        }
    }

    /**
     * Pauses the view before destroying it, then clears the field so a second call does nothing.
     */
    public void closeWebview() {
        com.garrevan.base.util.Log.i("ShareManager", "ShareManager closeWebview");
        if(webView != null) {
            webView.onPause();
            webView.destroy();
            webView = null;
        }
    }
}
