package com.cg.android.ptracker.utils.imageutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

/**
 * Loads images into views, scaled down to a width: a drawable resource id (Integer) or a file path
 * (String). Decoded images are kept in the ImageCache added to it.
 */
public class ImageFetcher {

    private final Context context;
    private final int imageSize;
    private ImageCache imageCache;

    public ImageFetcher(Context context, int imageSize) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.imageSize = imageSize;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        imageCache = new ImageCache(cacheParams);
    }

    public void clearMemCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }

    /**
     * Shows the image in the view; a missing image leaves the view as it is.
     */
    public void loadImage(Object data, ImageView imageView) {
        Bitmap bitmap = getBitmap(data);
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes the image into the cache ahead of its first showing.
     */
    public void cacheImage(Object data) {
        getBitmap(data);
    }

    private Bitmap getBitmap(Object data) {
        if (data == null) {
            return null;
        }
        String key = String.valueOf(data) + "_" + imageSize;
        Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromMemCache(key) : null;
        if (bitmap == null) {
            bitmap = decode(data);
            if (imageCache != null) {
                imageCache.addBitmapToCache(key, bitmap);
            }
        }
        return bitmap;
    }

    private Bitmap decode(Object data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Resources res = context.getResources();
        if (data instanceof Integer) {
            BitmapFactory.decodeResource(res, (Integer) data, options);
        } else {
            BitmapFactory.decodeFile(data.toString(), options);
        }
        options.inSampleSize = 1;
        while (imageSize > 0 && options.outWidth / (options.inSampleSize * 2) >= imageSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        if (data instanceof Integer) {
            return BitmapFactory.decodeResource(res, (Integer) data, options);
        }
        return BitmapFactory.decodeFile(data.toString(), options);
    }
}
