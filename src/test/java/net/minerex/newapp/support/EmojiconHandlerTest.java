/*
 * Checks that replaceFace keeps the text as it is and lays an image span over a panda token it
 * knows, leaving the token with index 99 without one.
 */
package net.minerex.newapp.support;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ImageSpan;


import net.minerex.newapp.support.widget.emojicon.EmojiconHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiconHandlerTest {

    @Test
    public void pandaTokenBecomesImageSpan() {
        CharSequence text = EmojiconHandler.replaceFace(RuntimeEnvironment.getApplication(), "hi[panda:3] [panda:99]");
        assertEquals("hi[panda:3] [panda:99]", text.toString());
        ImageSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // The span covers offsets 2 to 11: the nine characters of "[panda:3]" right after "hi".
        assertEquals(2, ((Spanned) text).getSpanStart(spans[0]));
        assertEquals(11, ((Spanned) text).getSpanEnd(spans[0]));
    }
}
