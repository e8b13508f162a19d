/*
 * Stands in for com.umeng.socialize.ShareAction (Umeng social share SDK 6.x): hands the text, link
 * and image of a share to an Android share Intent (SMS to the SMS app), aimed at the chosen
 * platform's client, and reports to the listener whether it could be handed on.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private UMShareListener listener;
    private SHARE_MEDIA platform;
    private UMImage image;
    private String targetUrl;
    private String text;
    private String title;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public void share() {
        // The link goes after the text, as the platforms show a shared web page.
        String body = text == null ? "" : text;
        if (!TextUtils.isEmpty(targetUrl)) {
            body = body.length() == 0 ? targetUrl : body + " " + targetUrl;
        }
        try {
            activity.startActivity(buildIntent(body));
            if (listener != null) {
                listener.onResult(platform);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }

    private Intent buildIntent(String body) {
        Intent intent;
        if (platform == SHARE_MEDIA.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", body);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            Uri uri = image == null ? null : image.toUri();
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
            } else {
                intent.setType(platform == SHARE_MEDIA.EMAIL ? "message/rfc822" : "text/plain");
            }
            if (platform != null && platform.getPackageName() != null) {
                intent.setPackage(platform.getPackageName());
            }
        }
        return intent;
    }
}
