/*
 * Small string helpers: a two-letter currency prefix, a URL-encoded query string built from a map,
 * and the null-or-empty check that the language code relies on.
 */
package com.zalbezo.tool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ZalbeZoUtil {
    /**
     * The region of a currency: the first two letters of its ISO 4217 code, e.g. TWD gives TW.
     */
    public static String getCurrencyCode(String currency) {
        // A code shorter than two characters comes back unchanged, e.g. "T" gives "T"; a null
        // currency throws.
        return currency.length() < 2 ? currency : currency.substring(0, 2);
    }

    /**
     * Joins the map as k=v&k=v with the values URL-encoded.
     */
    public static String spliceParam(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every pair except the first.
            if (builder.length() > 0) {
                builder.append('&');
            }
            try {
                // Keys are appended raw and only values are encoded, in the map's iteration order;
                // e.g. {a="x y", b=null} gives a=x+y&b=.
                builder.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Java guarantees UTF-8 support, so this branch is not reached in practice.
                throw new IllegalStateException(e);
            }
        }
        return builder.toString();
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
