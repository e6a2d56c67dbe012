package net.minerex.newapp.support.util;

import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import net.minerex.newapp.R;
import net.minerex.newapp.support.request.ApiClient;

/**
 * Picture loading into ImageViews through Universal Image Loader (initialised by the app).
 */
public class ImageUtils {

    private static DisplayImageOptions webOptions;
    private static DisplayImageOptions localOptions;
    private static DisplayImageOptions boardOptions;

    /** A picture from the web, cached in memory and on disk, faded in. */
    public static void displayWebImage(String url, ImageView view) {
        if (webOptions == null) {
            webOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.pic_default)
                    .showImageOnFail(R.drawable.pic_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();
        }
        ImageLoader.getInstance().displayImage(url, view, webOptions);
    }

    /**
     * A picture kept in memory only, as for thumbnails of local files ("file:///..."), which need
     * no disk copy. The view is cleared first, so a recycled cell shows no old picture.
     */
    public static void displayWebImageCacheMemory(String url, ImageView view) {
        if (localOptions == null) {
            localOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.pic_default)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
        }
        ImageLoader.getInstance().displayImage(url, view, localOptions);
    }

    /** The logo of a board. */
    public static void displayboardlogo(int boardId, ImageView view) {
        if (boardOptions == null) {
            boardOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_blogo)
                    .showImageForEmptyUri(R.drawable.default_blogo)
                    .showImageOnFail(R.drawable.default_blogo)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        ImageLoader.getInstance().displayImage(getboardidurl(boardId), view, boardOptions);
    }

    /** The logo of a board in a RoundedImageView, which rounds it itself. */
    public static void displayboardlogoRound(int boardId, RoundedImageView view) {
        displayboardlogo(boardId, view);
    }

    /** The URL of a board's logo on the app's server. */
    public static String getboardidurl(int boardId) {
        return ApiClient.getHost() + "/static/board/" + boardId + ".png";
    }

    /** Stops loading, as while a grid is flung. */
    public static void pause() {
        ImageLoader.getInstance().pause();
    }

    public static void resume() {
        ImageLoader.getInstance().resume();
    }
}
