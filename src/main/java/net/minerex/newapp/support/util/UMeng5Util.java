/*
 * Opens the Umeng share board for web pages, QR-code bitmaps, feeds and forum posts, offering the
 * same seven platforms in the same order each time. Every share attaches the listener from
 * getUMShareListener, which logs a MobclickAgent event for the platform that succeeded. The image
 * follows one pattern: the bundled share_logo when no image is given, otherwise a remote URL, the
 * given bitmap, or a thumbnail URL built by SubShareImage. setFloorShare adds a custom button and
 * routes each tap itself, to the post-writing screen, to the login screen, or to a direct share on
 * one platform.
 */
package net.minerex.newapp.support.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.ui.city.WriteFeedLinkActivity;
import net.minerex.newapp.ui.login2.LoginActivity;

public class UMeng5Util {


    /**
     * Builds a fresh listener for each share, capturing the context only for analytics. onResult
     * maps each of the seven board platforms to its own event id, and any other platform logs
     * nothing. Errors and cancellations are ignored.
     */
    private static UMShareListener getUMShareListener(final Context context) {

        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                if (platform == SHARE_MEDIA.SINA) {
                    MobclickAgent.onEvent(context, "v3_share_weibo");
                }
                if (platform == SHARE_MEDIA.WEIXIN) {
                    MobclickAgent.onEvent(context, "v3_share_wechat");
                }
                if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    MobclickAgent.onEvent(context, "v3_share_moments");

                }
                if (platform == SHARE_MEDIA.QQ) {
                    MobclickAgent.onEvent(context, "v3_share_qq");

                }
                if (platform == SHARE_MEDIA.QZONE) {
                    MobclickAgent.onEvent(context, "v3_share_qzone");

                }
                if (platform == SHARE_MEDIA.EMAIL) {
                    MobclickAgent.onEvent(context, "v3_share_email");

                }
                if (platform == SHARE_MEDIA.SMS) {
                    MobclickAgent.onEvent(context, "v3_share_sms");

                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };
        return umShareListener;
    }

    /**
     * 带网页分享
     *
     * @param context
     * @param title
     * @param sharecontent
     * @param targeturl
     * @param imgurl
     */

    public static void setWebShare(Activity context, String title, String sharecontent, String targeturl, String imgurl) {
        // The array order is the order the icons appear on the board; every share method here uses
        // the same seven entries.
        SHARE_MEDIA[] displaylist;
        //可以设置分享图标按的顺序位置
        displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SMS,
                SHARE_MEDIA.EMAIL};
        UMImage image;
        // Only an exactly empty imgurl selects the bundled logo. TextUtils.equals("", null) is
        // false, so a null imgurl goes to the URL branch.
        if (TextUtils.equals("", imgurl)) {
            image = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo));
        } else {
            image = new UMImage(context, imgurl);//网络图片
        }
        new ShareAction(context).setDisplayList(displaylist)
                .withText(sharecontent)//分享的内容
                .withTitle(title)// 分享的标题
                .withTargetUrl(targeturl)//分享的点击跳转地址
                .withMedia(image)//分享的图片
                .setListenerList(getUMShareListener(context)).open();
    }

    /**
     * 二维码分享
     *
     * @param context
     * @param bitmap
     */
    public static void setQRShare(Activity context, Bitmap bitmap) {
        SHARE_MEDIA[] displaylist;
        //可以设置分享图标按的顺序位置
        displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SMS,
                SHARE_MEDIA.EMAIL};
        UMImage image;
        // A null bitmap falls back to the bundled logo. No text, title or link is attached, so
        // only the image is shared.
        if (bitmap == null) {
            image = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo));
        } else {
            image = new UMImage(context, bitmap);
        }
        new ShareAction(context)
                .setDisplayList(displaylist)
                .withMedia(image)//分享的图片
                .setListenerList(getUMShareListener(context)).open();
    }

    /**
     * Works like setWebShare, except that the image is the 80x80 thumbnail URL from SubShareImage
     * rather than imgurl itself.
     */
    public static void setFeedShare(Activity context, String title, String sharecontent, String targeturl, String imgurl) {
        SHARE_MEDIA[] displaylist;
        //可以设置分享图标按的顺序位置
        displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SMS,
                SHARE_MEDIA.EMAIL};
        // This runs before the empty check. For an empty imgurl, SubShareImage returns an empty
        // string and the logo branch is taken instead.
        String sub_img = SubShareImage(imgurl);
        UMImage image;
        if (TextUtils.equals("", imgurl)) {
            image = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo));
        } else {
            image = new UMImage(context, sub_img);//网络图片
        }

        new ShareAction(context).setDisplayList(displaylist)
                .withText(sharecontent)//分享的内容
                .withTitle(title)// 分享的标题
                .withTargetUrl(targeturl)//分享的点击跳转地址
                .withMedia(image)//分享的图片
                .setListenerList(getUMShareListener(context)).open();
    }

    /**
     * 带天村墙的帖子、公共分享
     *
     * @param context
     * @param title
     * @param sharecontent
     * @param targeturl
     * @param imgurl
     * @param board_id
     * @param board_name
     */
    public static void setFloorShare(final Activity context, final String title, final String sharecontent,
                                     final String targeturl, final String imgurl, final int board_id, final String board_name, boolean isboardlogo) {
        SHARE_MEDIA[] displaylist;
        String sub_img;
        //可以设置分享图标按的顺序位置
        displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SMS,
                SHARE_MEDIA.EMAIL};
        //版块logo直接使用原图，不取缩略图
        if (isboardlogo) {
            // Board logos keep the original URL, while other images are switched to the 80x80
            // thumbnail form.
            sub_img=imgurl;
        } else {
            sub_img = SubShareImage(imgurl);
        }
        UMImage image;
        // The check is on imgurl, not sub_img, so an empty imgurl selects the bundled logo
        // whichever branch set sub_img.
        if (TextUtils.equals("", imgurl)) {
            image = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo));
        } else {
            image = new UMImage(context, sub_img);//网络图片
        }
        // These final copies are what the anonymous board listener captures and uses.
        final String subImgCopy = sub_img;
        final UMImage imageCopy = image;
        // The extra share_tcq button sits beside the seven platforms. Because a board click
        // callback is set, onclick below decides what every tap does.
        new ShareAction(context).setDisplayList(displaylist)
                .addButton("share_tcq", "share_tcq", "icon_tcq", "icon_tcq")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The custom button is recognised by its show word, which must match the
                        // first argument given to addButton.
                        if (snsPlatform.mShowWord.equals("share_tcq")) {
                            // Logged-in users open WriteFeedLinkActivity with the link, title,
                            // image URL and board. An empty imgurl gives an empty subImgCopy here
                            // on either branch, even though the platforms get the bundled logo.
                            if (XiciApp.islogined()) { //已经登录
                                MobclickAgent.onEvent(context, "v3_share_onecity");
                                WriteFeedLinkActivity.start(context, targeturl, title, subImgCopy, board_id, board_name);
                            } else {
                                // Guests are sent to LoginActivity with board id 0 and an empty
                                // board name.
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("bid", 0);
                                intent.putExtra("bname", "");
                                context.startActivity(intent);
                            }

                        } else {
                            // Any other platform gets a one-off direct share with the same text,
                            // title, link and image, reusing the analytics listener through
                            // setCallback.
                            new ShareAction(context).setPlatform(share_media)//传入平台
                                    .setCallback(getUMShareListener(context))//设置回调监听
                                    .withText(sharecontent)//分享内容
                                    .withTitle(title)// 分享的标题
                                    .withTargetUrl(targeturl)//分享的点击跳转地址
                                    .withMedia(imageCopy)
                                    .share();
                        }
                    }
                }).open();
    }

    /**
     * 缩略图分享
     *
     * @param url
     * @return
     */
    public static String SubShareImage(String url) {
        // Returns an empty string for null or empty input. URLs with an image extension get
        // "/80x80" appended, for example a/b.jpg becomes a/b.jpg/80x80. Other URLs have their last
        // path segment replaced, for example a/b/orig becomes a/b/80x80.
        String share_url = "";
        if (!TextUtils.isEmpty(url)) {
            // Only all-lowercase or all-uppercase .png and .jpg match, so .Jpg or .jpeg fall to
            // the else branch.
            if (url.endsWith(".png") || url.endsWith(".PNG") || url.endsWith(".jpg") || url.endsWith(".JPG")) {
                share_url = url + "/80x80";
            } else {
                // With no "/" in the URL, lastIndexOf returns -1 and substring(0, -1) throws
                // StringIndexOutOfBoundsException, so such URLs must contain a slash.
                share_url = url.substring(0, url.lastIndexOf("/"));
                share_url = share_url + "/80x80";
            }
        }
        return share_url;
    }
}
