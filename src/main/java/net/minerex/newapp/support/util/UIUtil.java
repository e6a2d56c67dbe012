package net.minerex.newapp.support.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import net.minerex.newapp.data.pojo.AddMediaItem;

import java.util.List;

/**
 * Toasts, callable from any thread, and the text of a post or mail as it is sent to the server.
 */
public class UIUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, String text) {
        showToast(context, text, false);
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId), false);
        }
    }

    /**
     * longTime shows the toast for Toast.LENGTH_LONG. Off the main thread the toast is posted to it.
     */
    public static void showToast(final Context context, final String text, final boolean longTime) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }

    /**
     * The text as sent: line breaks made "\n" and trailing blanks dropped. Emoji stay as their
     * "[panda:N]" tokens.
     */
    public static String getContentString(String content) {
        if (content == null) {
            return "";
        }
        String text = content.replace("\r\n", "\n").replace('\r', '\n');
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    }

    /**
     * The text as sent, followed by one "[img]url[/img]" line per picture already uploaded (sended,
     * with the url the upload returned), in list order. Pictures not uploaded are left out.
     */
    public static String getContentString(Context context, String content, List<AddMediaItem> items) {
        StringBuilder sb = new StringBuilder(getContentString(content));
        if (items != null) {
            for (AddMediaItem item : items) {
                if (item != null && item.sended && !TextUtils.isEmpty(item.url)) {
                    sb.append("\n[img]").append(item.url).append("[/img]");
                }
            }
        }
        return sb.toString();
    }
}
