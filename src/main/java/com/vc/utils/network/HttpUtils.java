/*
 * Wraps HttpURLConnection for simple GET and POST calls; each call opens one connection, reads the
 * response through StreamReader helpers and disconnects in a finally block. Failures are logged
 * and turned into a null result instead of being thrown, so callers must treat null as an error.
 * Optional request headers come as parallel name and value arrays, which setHeaders applies before
 * the connection is used. When the debug config is on, GET calls also log the URL together with
 * the calling stack frame through TraceHelper.
 */
package com.vc.utils.network;

import android.util.Log;
import android.util.Pair;

import com.vc.app.App;
import com.vc.data.struct.DatedData;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.stream.StreamReader;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtils {
  private static final String TAG = "HttpUtils";
  private static final int THIRTY_SECONDS_MS = 30 * 1000;


  /**
   * Downloads the body only when the server reports a last-modified time newer than previousDate
   * and a length no larger than maxContentLength, and returns the body with that time; otherwise,
   * or on an I/O error, it returns null. For example, previousDate 1000 and a header time of 1000
   * return null without reading the body.
   */
  public static DatedData executeDatedDataHttpRequest(String url, long previousDate,
                                                      long maxContentLength) {
    if (url == null) {
      return null;
    }

    InputStream inputStream = null;
    HttpURLConnection httpURLConnection = null;
    try {
      URL urlObj = new URL(url);
      httpURLConnection = (HttpURLConnection) urlObj.openConnection();

      // getContentLength is -1 when the server sends no length, and -1 always passes this check,
      // so the limit applies only to declared sizes.
      int contentLength = httpURLConnection.getContentLength();
      if (contentLength > maxContentLength) {
        return null;
      }

      // A missing Last-Modified header yields 0, so with a non-negative previousDate the download
      // is skipped.
      long lastModified = httpURLConnection.getLastModified();
      if (lastModified <= previousDate) {
        return null;
      }

      inputStream = httpURLConnection.getInputStream();
      return new DatedData(lastModified, StreamReader.streamToBytes(inputStream));
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      if (httpURLConnection != null) {
        httpURLConnection.disconnect();
      }
    }

    return null;
  }

  /**
   * Posts the bytes of input and returns ((status code, status message), body). The body is read
   * only for codes 1 to 299 and is empty otherwise, so a 404 gives ((404, message), ""); an I/O
   * error gives null.
   */
  public static Pair<Pair<Integer, String>, String> executeHttpPostRequest(
          String urlStr, String[] headerNames, String[] headerValues, InputStream input) {
    HttpURLConnection urlConnection = null;
    DataOutputStream wr = null;
    InputStream inputStream = null;

    try {
      URL url = new URL(urlStr);
      urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setConnectTimeout(THIRTY_SECONDS_MS);
      // Headers, output mode and method must all be set before getOutputStream connects, because
      // HttpURLConnection rejects these changes once it is connected.
      setHeaders(headerNames, headerValues, urlConnection);
      urlConnection.setDoOutput(true);
      urlConnection.setRequestMethod("POST");
      wr = new DataOutputStream(urlConnection.getOutputStream());
      StreamReader.copyStream(input, wr);
      wr.flush();
      wr.close();

      int code = urlConnection.getResponseCode();
      final String message = urlConnection.getResponseMessage();

      String result = "";
      if (code > 0 && code < 300) {
        inputStream = urlConnection.getInputStream();
        result = StreamReader.stringFromStream(inputStream);
      } else {
        return new Pair<>(new Pair<>(code, message), result);
      }

      return new Pair<>(new Pair<>(code, message), result);
    } catch (IOException e) {
      Log.e(TAG, "executeHttpPostRequest: ", e);
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }

      StreamReader.closeStream(wr);
      StreamReader.closeStream(inputStream);
    }

    return null;
  }

  /**
   * Sends a GET and ignores the answer; a malformed URL is logged and nothing is sent.
   */
  public static void executeHttpRequest(String uri) {
    URL url = null;
    try {
      url = new URL(uri);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    if (url != null) {
      httpGetRequest(url, null, null);
    }
  }

  public static String executeStringHttpRequest(String url) {
    if (url == null) {
      return null;
    }

    return executeStringHttpRequest(url, null, null);
  }

  /**
   * Does nothing unless both arrays are non-null; headerValues must be at least as long as
   * headerNames, since values are matched to names by index.
   */
  private static void setHeaders(String[] headerNames, String[] headerValues,
                                 HttpURLConnection httpURLConnection) {
    if (headerNames != null && headerValues != null) {
      for (int i = 0; i < headerNames.length; i++) {
        httpURLConnection.setRequestProperty(headerNames[i], headerValues[i]);
      }
    }
  }

  private static String executeStringHttpRequest(String url, String[] headerNames,
                                                 String[] headerValues) {
    URL urlObj = null;
    try {
      urlObj = new URL(url);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    if (urlObj == null) {
      return null;
    }

    return getStringFromHttpGetRequest(urlObj, headerNames, headerValues);
  }

  private static String getStringFromHttpGetRequest(URL url, String[] headerNames,
                                                    String[] headerValues) {
    if (App.getConfig().isDebug) {
      String tag = "uri = " + url;
      TraceHelper.print(tag);
    }

    InputStream inputStream = null;
    HttpURLConnection httpURLConnection = null;
    try {
      httpURLConnection = (HttpURLConnection) url.openConnection();
      httpURLConnection.setConnectTimeout(THIRTY_SECONDS_MS);
      setHeaders(headerNames, headerValues, httpURLConnection);

      // For error statuses such as 404, getInputStream throws, so this path logs the error and
      // returns null rather than the error body.
      inputStream = httpURLConnection.getInputStream();
      return StreamReader.stringFromStream(inputStream);
    } catch (IOException e) {
      Log.e(TAG, "getStringFromHttpGetRequest: ", e);
    } finally {
      StreamReader.closeStream(inputStream);

      if (httpURLConnection != null) {
        httpURLConnection.disconnect();
      }
    }

    return null;
  }

  private static void httpGetRequest(URL url, String[] headerNames, String[] headerValues) {
    if (App.getConfig().isDebug) {
      String tag = "uri = " + url;
      TraceHelper.print(tag);
    }

    HttpURLConnection httpURLConnection = null;
    try {
      httpURLConnection = (HttpURLConnection) url.openConnection();
      httpURLConnection.setConnectTimeout(THIRTY_SECONDS_MS);
      setHeaders(headerNames, headerValues, httpURLConnection);
      // Sends the request; the response is not used.
      httpURLConnection.getResponseCode();
    } catch (IOException e) {
      Log.e(TAG, "httpGetRequest: ", e);
    } finally {
      if (httpURLConnection != null) {
        httpURLConnection.disconnect();
      }
    }
  }
}
