/*
 * Process-wide cache of bitmaps keyed by string, held through soft references so the garbage
 * collector can reclaim them under memory pressure. References whose bitmap was cleared arrive on
 * a ReferenceQueue, and each add or clear drains that queue to drop their map entries.
 */
package com.garrevan.base.util;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache {

    private static BitmapCache cache = new BitmapCache();
    private Hashtable<String, BtimapRef> bitmapRefs;
    private ReferenceQueue<Bitmap> q;

    private BitmapCache() {
        bitmapRefs = new Hashtable<String, BtimapRef>();
        q = new ReferenceQueue<Bitmap>();
    }

    public static BitmapCache instance() {
        return cache;
    }

    public void addCacheBitmap(Bitmap bmp, String key) {
        cleanCache();//清除垃圾引用
        BtimapRef ref = new BtimapRef(bmp, q, key);
        bitmapRefs.put(key, ref);
    }

    public Bitmap getBitmap(String key) {
        Bitmap bmp = null;
        if (bitmapRefs.containsKey(key)) {
            BtimapRef ref = bitmapRefs.get(key);
            // Can be null even when the key is present, because the bitmap may already have been
            // collected.
            bmp = ref.get();
        }
        return bmp;
    }

    /**
     * 清除垃圾引用
     */
    private void cleanCache() {
        BtimapRef ref = null;
        // poll does not block; the loop stops once no cleared reference is waiting.
        while ((ref = (BtimapRef) q.poll()) != null) {
            bitmapRefs.remove(ref.key);
        }
    }

    public void cleanCache(String key) {
        if (bitmapRefs.containsKey(key)) {
            // Only drops the map entry; the bitmap itself is left untouched.
            bitmapRefs.remove(key);
        }
    }

    public void clearCache() {
        cleanCache();//清除垃圾引用
        bitmapRefs.clear();
        // Only asks the runtime to collect; the collection is not guaranteed.
        System.gc();
        System.runFinalization();//通知GC进行垃圾回收
    }

    /**
     * Carries its key, so that when it comes off the queue its map entry can be found.
     */
    private class BtimapRef extends SoftReference<Bitmap> {

        private String key;

        public BtimapRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
            super(bmp, q);
            this.key = key;

        }

    }

}
