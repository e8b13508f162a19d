/*
 * Stands in for com.umeng.socialize.media.UMImage (Umeng social share SDK 6.x): an image to share,
 * from a bitmap or a drawable resource, handed on as a content Uri.
 */
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public class UMImage {
    private final Context context;
    private Bitmap bitmap;
    private int resId;

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    /** the image as a Uri another app can read; a bitmap goes into the media store first */
    public Uri toUri() {
        if (bitmap == null) {
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
        }
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "share", null);
        return url == null ? null : Uri.parse(url);
    }
}
