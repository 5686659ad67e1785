/*
 * Builds and takes apart URL strings: it makes query strings from name/value lists or maps, adds
 * or replaces pairs, and appends path segments, language and version parameters. Most builders
 * funnel into createParamUri, which parses the base with java.net.URI, encodes the new pairs
 * through format, optionally keeps the old raw query, and reassembles the pieces in createURI into
 * an android Uri. Parsing runs the other way through getUrlQueryList and getQueryList, which split
 * the raw query, read each part with UrlPair and decode it. The class holds no state and every
 * method is static.
 */
package com.vc.utils.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.vc.app.App;
import com.vc.utils.log.TextDumpHelper;
import com.vc.videochat.R;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UrlBuilder {

    private static final String TAG = "UrlBuilder";
    public static final String EMPTY_STRING = "";

    private static final String LANG_TAG = "lang";
    private static final String URL_TAG = "url";
    private static final String VERSION_TAG = "version";

    private static final String PARAMETER_SEPARATOR = "&";
    private static final String NAME_VALUE_SEPARATOR = "=";

    /**
     * Returns null when java.net.URI cannot parse the base URL.
     */
    public static Uri getParametrizedUri(final String baseUrl, final List<UrlPair> query,
                                         final boolean withPrevParams) {
        final Uri uri = createParamUri(baseUrl, query, withPrevParams);
        return uri == null ? null : uri;
    }

    /**
     * Entries become pairs in the map's own iteration order, which sets their order in the query.
     */
    public static Uri getParametrizedUri(final String baseUrl, final Map<String, String> queryParameters,
                                         final boolean withPrevParams) {
        if (queryParameters == null) {
            return null;
        }
        return getParametrizedUri(baseUrl, hashMapToHttpParams(queryParameters), withPrevParams);
    }

    public static String getParametrizedUrl(final Map<String, String> params,
                                            final boolean withPrevParams) {
        final String url = params.get(URL_TAG);
        params.remove(URL_TAG);
        return getParametrizedUrl(url, params, withPrevParams);
    }

    public static String getParametrizedUrl(final String baseUrl, final Map<String, String> queryParameters,
                                            final boolean withPrevParams) {
        if (queryParameters == null) {
            return null;
        }
        return getParametrizedUrl(baseUrl, hashMapToHttpParams(queryParameters), withPrevParams);
    }

    public static String getParametrizedUrl(final String baseUrl, final List<UrlPair> query,
                                            final boolean withPrevParams) {
        final Uri uri = createParamUri(baseUrl, query, withPrevParams);
        return uri == null ? null : uri.toString();
    }

    /**
     * Replaces rather than appends: any existing "key=..." pairs are dropped, and the new pair
     * goes last. Existing pairs are read from the raw query, decoded and encoded again, so an
     * escape already in the URL (for example "%20") comes out as "+". If the URL cannot be parsed,
     * the new pair is the only query left. If rebuilding fails, the result is null.
     */
    public static String addParameter(@NonNull String url, @NonNull String key, @NonNull String value) {
        if (!TextUtils.isEmpty(url)) {
            List<UrlPair> urlParams = getUrlQueryList(url);
            // drop every existing occurrence of the key before adding it once
            while (removeParameter(key, urlParams)) {
            }
            // The new pair goes last; passing false stops createParamUri from adding the old raw
            // query again, since its pairs are already in the list.
            urlParams.add(UrlPair.createUrlPair(key, value));
            url = getParametrizedUrl(url, urlParams, false);
        }
        return url;
    }

    /**
     * Removes at most one pair per call and breaks straight after, because going on with the
     * for-each over a list that was just changed would make its iterator throw
     * ConcurrentModificationException; the result tells the caller whether to loop again.
     */
    private static boolean removeParameter(@NonNull final String key, @NonNull final List<UrlPair> urlParams) {
        boolean isKeyFound = false;
        for (UrlPair queryPair : urlParams) {
            if (queryPair.getName().equals(key)) {
                urlParams.remove(queryPair);
                isKeyFound = true;
                break;
            }
        }
        return isKeyFound;
    }

    /**
     * Uses the default locale's language code, for example "en".
     */
    public static String addLangParameter(@NonNull String url) {
        return addParameter(url,
                LANG_TAG,
                Locale.getDefault().getLanguage());
    }

    /**
     * Uri.Builder treats the text as a single segment and encodes it, so a "/" inside it is
     * escaped rather than starting a new segment.
     */
    public static String addPathSegment(@NonNull String url, @NonNull final String path) {
        if (!TextUtils.isEmpty(url)) {
            final Uri uriBuilder = Uri.parse(url);
            final String resUrl = uriBuilder.buildUpon()
                    .appendPath(path)
                    .build().toString();
            url = resUrl;
        }
        return url;
    }

    /**
     * An empty version_name resource leaves the URL unchanged.
     */
    public static String addVersionParameter(@NonNull String url) {
        String appVersion = App.getAppContext().getString(R.string.version_name);
        if (appVersion == null || appVersion.equals(EMPTY_STRING)) {
            return url;
        } else {
            return addParameter(url, VERSION_TAG, appVersion);
        }
    }

    private static List<UrlPair> hashMapToHttpParams(Map<String, String> params) {
        List<UrlPair> httpParams = new ArrayList<>(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            httpParams.add(UrlPair.createUrlPair(entry.getKey(),
                    entry.getValue()));
        }
        return httpParams;
    }

    /**
     * Returns the raw, undecoded text after the first '#'; a null URL, one without '#', or one
     * ending in '#' gives the empty string.
     */
    @NonNull
    public static String getAnchor(final String url) {
        final String anchor = "#";
        if (url != null) {
            int anchorStart = url.indexOf(anchor.charAt(0));
            if (anchorStart != -1) {
                return url.substring(anchorStart + 1, url.length());
            }
        }
        return EMPTY_STRING;
    }

    /**
     * Never null. A URL that cannot be parsed, or has no query, gives an empty list. The raw query
     * is split first and each name and value decoded after, so an encoded "&" stays in its value.
     */
    @NonNull
    public static List<UrlPair> getUrlQueryList(final String url) {
        List<UrlPair> result = new ArrayList<>();
        try {
            List<UrlPair> urlQueryList = getQueryList(new URI(url).getRawQuery());
            if (urlQueryList != null) {
                result = urlQueryList;
            }
        } catch (URISyntaxException ignore) {
        }
        return result;
    }

    /**
     * Returns null, not an empty list, for a null or empty query. Parts that come back with an
     * empty name, such as "=x" or "a=b=c", are dropped.
     */
    private static List<UrlPair> getQueryList(final String queryOriginal) {
        if (queryOriginal == null || 0 == queryOriginal.length()) {
            return null;
        }
        String[] query = queryOriginal.split("&");
        List<UrlPair> result = new ArrayList<>();
        for (String aQuery : query) {
            UrlPair queryElement = UrlPair.convertToUrlPair(aQuery);
            if (queryElement.isValid()) {
                // URLDecoder turns "+" into a space and throws IllegalArgumentException on a
                // malformed escape such as a lone "%"; nothing in this class catches it.
                result.add(UrlPair.createUrlPair(decode(queryElement.getName(), "UTF-8"),
                        decode(queryElement.getValue(), "UTF-8")));
            }
        }
        return result;
    }

    public static List<String> getUrlPathSegmentList(final String url) {
        List<String> pathSegments = new ArrayList<>();
        List<String> urlPathSegments = Uri.parse(url).getPathSegments();
        if (urlPathSegments != null) {
            pathSegments.addAll(urlPathSegments);
        }
        return pathSegments;
    }

    /**
     * Unlike getQueryList, nothing is decoded and the input must be a bare query without "?". Each
     * part needs "=" and a value, or the [1] lookup throws; text after a second "=" is lost, and a
     * repeated name keeps its last value.
     */
    public static Map<String, String> getQueryMap(final String queryOriginal) {
        final String[] query = queryOriginal.split("&");
        final Map<String, String> resultQuery = new HashMap<>();
        for (String aQuery : query) {
            resultQuery.put(aQuery.split("=")[0], aQuery.split("=")[1]);
        }
        return resultQuery;
    }

    private static Uri createParamUri(final String baseUrl,
                                      final List<? extends UrlPair> query,
                                      final boolean withPreviousParams) {
        Uri uri = null;
        try {
            URI preUrl = new URI(baseUrl);
            String existedQuery = preUrl.getRawQuery();
            String newQuery = format(query, "UTF-8");
            // An empty pair list still gives a non-null empty query, so the result ends in "?", or
            // in "&" when the old query is kept.
            if (withPreviousParams && existedQuery != null && existedQuery.length() != 0) {
                newQuery = existedQuery + PARAMETER_SEPARATOR + newQuery;
            }
            uri = createURI(preUrl.getScheme(),
                    preUrl.getHost(),
                    preUrl.getPort(),
                    preUrl.getRawPath(),
                    newQuery,
                    preUrl.getFragment());
            Log.d(TAG, "createParamUri: Authority " + uri.getAuthority());
            if (App.getConfig().isDebug) {
                Log.i(TAG, "Creation Uri: " + uri.toString());
            }
        } catch (URISyntaxException e) {
            Log.i(TAG, "Creation Uri: Bad Uri");
        }
        return uri;
    }

    private static Uri createURI(String scheme, String host, int port, String path,
                                 String query, String fragment) throws URISyntaxException {
        StringBuilder buffer = new StringBuilder();
        if (host != null) {
            if (scheme != null) {
                buffer.append(scheme).append("://");
            }
            buffer.append(host);
            if (port > 0) {
                buffer.append(':').append(port);
            }
        }
        if (path == null || !path.startsWith("/")) {
            buffer.append('/');
        }
        if (path != null) {
            buffer.append(path);
        }
        if (query != null) {
            buffer.append('?').append(query);
        }
        if (fragment != null) {
            buffer.append('#').append(fragment);
        }
        return Uri.parse(buffer.toString());
    }

    /**
     * URLEncoder applies form encoding, so a space becomes "+" and "&" becomes "%26"; a null value
     * is written as "name=", and pairs keep the list's order.
     */
    private static String format(final List<? extends UrlPair> parameters, final String encoding) {
        final StringBuilder result = new StringBuilder();
        for (final UrlPair parameter : parameters) {
            final String encodedName = encode(parameter.getName(), encoding);
            final String value = parameter.getValue();
            final String encodedValue = value != null ? encode(value, encoding) : EMPTY_STRING;
            if (result.length() > 0) {
                result.append(PARAMETER_SEPARATOR);
            }
            result.append(encodedName);
            result.append(NAME_VALUE_SEPARATOR);
            result.append(encodedValue);
        }
        return result.toString();
    }

    /**
     * UTF-8 is always supported, so the checked exception is rethrown unchecked rather than
     * declared by every caller.
     */
    private static String encode(final String content, final String charset) {
        try {
            return URLEncoder.encode(content, charset);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    private static String decode(final String content, final String charset) {
        try {
            return URLDecoder.decode(content, charset);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * A URL that java.net.URI cannot parse is passed on as null.
     */
    @NonNull
    public static String dump(String url) {
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException ignored) {
        }
        return TextDumpHelper.dump(uri);
    }

    public static String makeNotNull(String question) {
        if (question == null) {
            question = EMPTY_STRING;
        }
        Log.d(TAG, "makeNotNull: " + question);
        return question;
    }
}
