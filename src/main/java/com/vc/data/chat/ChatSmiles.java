package com.vc.data.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Puts smiley images over the smiley codes of a chat text; the text itself is left as it is, so
 * String.valueOf still gives the codes. A code whose drawable is not bundled stays plain text.
 */
public class ChatSmiles {
    /**
     * Smiley codes and the names of their drawables.
     */
    private static final String[][] SMILES = {
            {":!:", "tc_smile_buzz"},
    };

    private ChatSmiles() {
    }

    public static SpannableString makeSmiles(SpannableString text, Context context) {
        final String plain = text.toString();
        for (String[] smile : SMILES) {
            final int resId = context.getResources().getIdentifier(smile[1], "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }
            int start = plain.indexOf(smile[0]);
            while (start >= 0) {
                final int end = start + smile[0].length();
                text.setSpan(new ImageSpan(context, resId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = plain.indexOf(smile[0], end);
            }
        }
        return text;
    }
}
