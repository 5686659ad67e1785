/*
 * Turns URIs, collections and arrays into single printable strings for logging, and every method
 * returns the literal text null for a null argument. The URI form starts with the whole URI and
 * then lists its components as label = value pairs. Collections are converted to arrays so that
 * they share the array formatting.
 */
package com.vc.utils.log;

import android.net.Uri;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TextDumpHelper {

  /**
   * Converts the URI to a printable string.
   */
  public static String dump(URI uri) {
    if (uri == null) {
      return "null";
    }

    StringBuilder sb = new StringBuilder();
    sb.append(uri);

    String authority = uri.getAuthority();
    String fragment = uri.getFragment();
    String host = uri.getHost();
    String path = uri.getPath();
    int port = uri.getPort();
    String query = uri.getQuery();
    String encodedAuthority = uri.getRawAuthority();
    String encodedFragment = uri.getRawFragment();
    String encodedPath = uri.getRawPath();
    String encodedQuery = uri.getRawQuery();
    String encodedSchemeSpecificPart = uri.getRawSchemeSpecificPart();
    String encodedUserInfo = uri.getRawUserInfo();
    String scheme = uri.getScheme();
    String schemeSpecificPart = uri.getSchemeSpecificPart();
    String userInfo = uri.getUserInfo();

    String lastPathSegment = null;
    List<String> pathSegments = null;
    // Path segments come from reparsing the text with android.net.Uri; if that throws, the trace
    // is printed and both fields are appended as null rather than failing the whole dump.
    try {
      Uri parsedUri = Uri.parse(uri.toString());
      lastPathSegment = parsedUri.getLastPathSegment();
      pathSegments = parsedUri.getPathSegments();
    } catch (Exception e) {
      e.printStackTrace();
    }

    sb.append(" authority = ").append(authority);
    sb.append(" encodedAuthority = ").append(encodedAuthority);
    sb.append(" encodedFragment = ").append(encodedFragment);
    sb.append(" encodedPath = ").append(encodedPath);
    sb.append(" encodedQuery = ").append(encodedQuery);
    sb.append(" encodedSchemeSpecificPart = ").append(encodedSchemeSpecificPart);
    sb.append(" encodedUserInfo = ").append(encodedUserInfo);
    sb.append(" fragment = ").append(fragment);
    sb.append(" host = ").append(host);
    sb.append(" lastPathSegment = ").append(lastPathSegment);
    sb.append(" path = ").append(path);
    sb.append(" pathSegments = ").append(pathSegments);
    sb.append(" port = ").append(port);
    sb.append(" query = ").append(query);
    sb.append(" scheme = ").append(scheme);
    sb.append(" schemeSpecificPart = ").append(schemeSpecificPart);
    sb.append(" userInfo = ").append(userInfo);

    return sb.toString();
  }

  public static String dump(Collection<?> objects) {
    if (objects == null) {
      return "null";
    }

    // Reuses the array overload, so a list holding a and b prints as [a, b].
    return dump(objects.toArray());
  }

  public static String dump(int[] objects) {
    if (objects == null) {
      return "null";
    }

    return Arrays.toString(objects);
  }

  public static String dump(Object[] objects) {
    if (objects == null) {
      return "null";
    }

    return Arrays.toString(objects);
  }
}
