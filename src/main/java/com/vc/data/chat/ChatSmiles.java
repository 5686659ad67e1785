/*
 * Marks each occurrence of every smiley code in a spannable text with an image span, using the
 * parallel CODES and DRAWABLES arrays, and returns the same object it was given.
 */
package com.vc.data.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.vc.videochat.R;

/**
 * Puts smiley images over the smiley codes of a chat text; the text itself is left as it is, so
 * String.valueOf still gives the codes.
 */
public class ChatSmiles {
    /**
     * CODES[i] is drawn with DRAWABLES[i], so both arrays must keep the same length and order.
     */
    private static final String[] CODES = {":!:"};
    private static final int[] DRAWABLES = {R.drawable.tc_smile_buzz};

    private ChatSmiles() {
    }

    public static SpannableString makeSmiles(SpannableString text, Context context) {
        final String plain = text.toString();
        for (int i = 0; i < CODES.length; i++) {
            int start = plain.indexOf(CODES[i]);
            while (start >= 0) {
                final int end = start + CODES[i].length();
                text.setSpan(new ImageSpan(context, DRAWABLES[i]), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes at end, so adjacent codes each get their own span: in
                // ":!::!:" the spans cover 0 to 3 and 3 to 6.
                start = plain.indexOf(CODES[i], end);
            }
        }
        return text;
    }
}
