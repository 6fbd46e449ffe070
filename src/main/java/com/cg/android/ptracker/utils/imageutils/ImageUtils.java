package com.cg.android.ptracker.utils.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.FragmentManager;

import com.cg.android.ptracker.utils.CgUtils;

/**
 * Holds one shared full-size fetcher and one shared thumbnail fetcher for the whole process. The
 * first caller's context and fragment manager decide how each is set up.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName() ;
    private static final String IMAGE_CACHE_DIR = "cache";
    private static final String IMAGE_CACHE_DIR_THUMBS = "thumbs" ;
    private static final int IMAGE_MAX_SIZE = 1024 ;
    private static final int IMAGE_MAX_THUMB_SIZE = 256 ;

    /**
     * Stays null until the first getImageFetcher call; after that the same instance is always
     * returned.
     */
    private static ImageFetcher mImageFetcher ;
    private static ImageFetcher mImageFetcherThumbs ;

    private ImageUtils() {}

    /**
     * Check if this device has Froyo or higher installed
     */
    public static boolean hasFroyo() {
        // Can use static final constants like FROYO, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Check if this device has Gingerbread or higher installed
     */
    public static boolean hasGingerbread() {
        // Can use static final constants like GINGERBREAD, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Check if this device has Honeycomb or higher installed
     */
    public static boolean hasHoneycomb() {
        // Can use static final constants like HONEYCOMB, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Check if this device has Honeycomb MR1 or higher installed
     */
    public static boolean hasHoneycombMR1() {
        // Can use static final constants like HONEYCOMB, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * Check if this device has Jellybean or higher installed
     */
    public static boolean hasJellyBean() {
        // Can use static final constants like JELLY_BEAN, declared in later
        // versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Check if this device has Kitkat or higher installed
     */
    public static boolean hasKitKat() {
        // Can use static final constants like KITKAT, declared in later
        // versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Later calls ignore their arguments and return the fetcher built on the first call.
     */
    public static ImageFetcher getImageFetcher(Context context, FragmentManager fragmentManager) {
        if (mImageFetcher != null) {
            return mImageFetcher;
        }
        int displayWidth = CgUtils.getScreenWidth(context);
        // Image width is the screen width capped at IMAGE_MAX_SIZE, so a 1440 px screen gives 1024
        // and a 720 px screen gives 720.
        int width = displayWidth < IMAGE_MAX_SIZE ? displayWidth : IMAGE_MAX_SIZE;
        mImageFetcher = new ImageFetcher(context, width);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, IMAGE_CACHE_DIR);
        cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
        cacheParams.setMemCacheSizePercent(0.5f); // Set memory cache to 50% of app memory
        mImageFetcher.addImageCache(fragmentManager,  cacheParams);
        return mImageFetcher;
    }

    /**
     * Builds the shared fetcher first if none exists yet, so the call always has a cache to clear.
     */
    public static void clearMemCacheForWeeks(Context context,
                                             FragmentManager fragmentManager) {
        ImageFetcher imageFetcher = getImageFetcher(context, fragmentManager);
        imageFetcher.clearMemCache();

    }


    public static ImageFetcher getImageFetcherThumbs(Context context, FragmentManager fragmentManager) {
        if (mImageFetcherThumbs != null) {
            return mImageFetcherThumbs;
        }
        int displayWidth = CgUtils.getScreenWidth(context);
        // Thumbnail width is a quarter of the screen, capped at IMAGE_MAX_THUMB_SIZE and using
        // integer division. A 1440 px screen gives 360, capped to 256; a 720 px screen gives 180.
        int width = (displayWidth/4) < IMAGE_MAX_THUMB_SIZE ? (displayWidth/4) : IMAGE_MAX_THUMB_SIZE;
        mImageFetcherThumbs = new ImageFetcher(context, width);

        // Thumbnails use their own cache directory and a smaller memory share, so they never evict
        // or overwrite full-size entries.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, IMAGE_CACHE_DIR_THUMBS);
        cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
        cacheParams.setMemCacheSizePercent(0.1f); // Set memory cache to 10% of app memory
        mImageFetcherThumbs.addImageCache(fragmentManager,  cacheParams);
        return mImageFetcherThumbs;
    }

}
