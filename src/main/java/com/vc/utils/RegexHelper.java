/*
 * Matches a whole string against a regular expression given as text.
 */
package com.vc.utils;

import java.util.regex.Pattern;

public class RegexHelper {

    /**
     * True when the whole text matches the expression. A null text never matches.
     */
    public static boolean isMatches(String text, String regex) {
        // The expression is compiled anew on every call; nothing is cached.
        return text != null && Pattern.compile(regex).matcher(text).matches();
    }
}
