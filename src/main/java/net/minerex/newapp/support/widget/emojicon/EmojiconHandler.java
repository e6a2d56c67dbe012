package net.minerex.newapp.support.widget.emojicon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.zzhoujay.richtext.emoji.Panda;

import net.minerex.newapp.support.widget.materialdesign.utils.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the panda emoji tokens of a text ("[panda:N]", Panda.EMOJICON_TEXTS) as their pictures.
 */
public class EmojiconHandler {

    private static final Pattern TOKEN = Pattern.compile("\\[panda:\\d+\\]");
    private static final List<String> TEXTS = Arrays.asList(Panda.EMOJICON_TEXTS);

    /**
     * The text with each known token covered by an ImageSpan of its picture (20dp square); the
     * characters stay, so toString() still gives the tokens. Unknown tokens stay plain text.
     */
    public static CharSequence replaceFace(Context context, String text) {
        if (text == null) {
            return "";
        }
        SpannableString result = new SpannableString(text);
        int size = Utils.dpToPx(20, context.getResources());
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            int index = TEXTS.indexOf(m.group());
            if (index < 0) {
                continue;
            }
            Drawable d = ContextCompat.getDrawable(context, Panda.EMOJICON_IMAGE_IDS[index]);
            if (d != null) {
                d.setBounds(0, 0, size, size);
                result.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
