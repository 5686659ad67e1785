/*
 * Holds one immutable query name/value pair and reads a raw "name=value" string into one, using an
 * empty name for anything it cannot read, which isValid then rejects.
 */
package com.vc.utils.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UrlPair {

    private final String name;
    private final String value;

    private UrlPair(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * "a=b" gives (a, b) and "a=" gives (a, ""), while "a", "a=b=c", "" and null give the empty
     * pair; nothing is decoded here.
     */
    @NonNull
    public static UrlPair convertToUrlPair(@Nullable String pair) {
        if (!TextUtils.isEmpty(pair)) {
            String[] params = pair.split("=");
            if (params.length == 2) {
                return createUrlPair(params[0], params[1]);
            } else if (params.length == 1) {
                // "name=" splits to a single element; keep it with an empty value
                int index = pair.indexOf('=');
                if (index == pair.length() - 1) {
                    return createUrlPair(params[0], "");
                }
            }
        }
        return createUrlPair("", "");
    }

    public static UrlPair createUrlPair(final String name, final String value) {
        return new UrlPair(name, value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isValid() {
        return name != null && name.length() > 0;
    }
}
