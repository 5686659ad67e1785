package com.vc.utils.log;

import android.util.Log;

import com.vc.app.App;

public class TraceHelper {

  /**
   * Offset into Thread.getStackTrace() of the frame that called a public print method.
   */
  private static final int CLIENT_CODE_STACK_INDEX;
  private static final String TRACER = "Tracer";

  static {
    // Finds the stack trace index of the client code by locating
    // the first frame that belongs to this class.
    int i = 0;
    try {
      StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
      int length = stackTrace.length;
      for (i = 0; i < length; i++) {
        if (stackTrace[i].getClassName().equals(TraceHelper.class.getName())) {
          i++;
          break;
        }
      }
    } catch (Throwable ignored) {
    }
    CLIENT_CODE_STACK_INDEX = i + 1;
  }

  private static String getSteInfo(int count) {
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    String steInfo = null;

    // count 1 indexes directly and throws ArrayIndexOutOfBoundsException if the stack is shallower
    // than the index; count of zero or less returns null, which prints as "null".
    if (count == 1) {
      steInfo = stackTrace[CLIENT_CODE_STACK_INDEX].toString();
    } else if (count > 1) {
      int begin = CLIENT_CODE_STACK_INDEX;
      int end = CLIENT_CODE_STACK_INDEX + count;
      StringBuilder sb = new StringBuilder();
      // Stops at the stack end, so a count larger than the remaining depth prints what exists;
      // e.g. index 4, count 3 prints frames 4, 5 and 6.
      while (begin < stackTrace.length && begin < end) {
        sb.append(stackTrace[begin]).append('\n');
        begin++;
      }
      steInfo = sb.toString();
    }

    return steInfo;
  }

  /**
   * Prints stack trace info and threadId + threadName.
   */
  public static void print() {
    Thread thread = Thread.currentThread();
    Log.i(TRACER, getSteInfo(1) + " tid = " + thread.getId() + " tname = " + thread.getName());
  }

  /**
   * Prints stack trace info and threadId + threadName.
   */
  public static void print(int count) {
    Thread thread = Thread.currentThread();
    Log.i(TRACER, "=====start=====\n"+ getSteInfo(count) + " tid = " + thread.getId() + " tname = " + thread
            .getName() + "\n=====end=====");
  }

  /**
   * Prints stack trace info, threadId + threadName and your tag.
   */
  public static void print(int count, String tag) {
    Thread thread = Thread.currentThread();
    Log.i(TRACER, "=====start=====\n" + getSteInfo(count) + " tid = " + thread.getId() + " tname = " + thread.getName() + " " + tag +
            "\n=====end=====");
  }

  /**
   * Prints stack trace info, threadId + threadName and your tag.
   */
  public static void print(String tag) {
    Thread thread = Thread.currentThread();
    Log.i(TRACER, getSteInfo(1) + " tid = " + thread.getId() + " tname = " + thread.getName() + " " + tag);
  }

  /**
   * Prints method name and the last method caller.
   */
  public static void printTraceMethodName() {
    Log.i(TRACER, getSteInfo(1));
  }

  /**
   * Prints method name and the last 'count' method callers.
   */
  public static void printTraceMethodName(int count) {
    Log.i(TRACER, getSteInfo(count));
  }

  /**
   * Prints method name, last callers' info and your tag.
   */
  public static void printTraceMethodName(String tag) {
    Log.i(TRACER, getSteInfo(1) + " " + tag);
  }

  /**
   * If isPermitPrint == true - prints method name and the last method caller.
   */
  public static void printTraceMethodName(boolean isPermitPrint) {
    if (isPermitPrint) {
      Log.i(TRACER, getSteInfo(1));
    }
  }

  /**
   * If isPermitPrint == true - prints method name and the last 'count' method callers.
   */
  public static void printTraceMethodName(boolean isPermitPrint, int count) {
    if (isPermitPrint) {
      Log.i(TRACER, getSteInfo(count));
    }
  }

  /**
   * If isPermitPrint == true prints method name, last callers' info and your tag.
   */
  public static void printTraceMethodName(boolean isPermitPrint, String tag) {
    if (isPermitPrint) {
      Log.i(TRACER, getSteInfo(1) + " " + tag);
    }
  }

  /**
   * Prints method name and the last method caller if method call tracing
   * is enabled in the app config.
   */
  public static void printTraceMethodNameIfNeed() {
    // Reads the config on every call, so toggling isTraceMethodsCall takes effect immediately.
    if (App.getConfig().isTraceMethodsCall) {
      Log.i(TRACER, getSteInfo(1));
    }
  }

  /**
   * Prints the last 'count' callers if method call tracing is enabled in the app config.
   */
  public static void printTraceMethodNameIfNeed(int count) {
    if (App.getConfig().isTraceMethodsCall) {
      Log.i(TRACER, getSteInfo(count));
    }
  }

  /**
   * Prints the caller and the tag if method call tracing is enabled in the app config.
   */
  public static void printTraceMethodNameIfNeed(String tag) {
    if (App.getConfig().isTraceMethodsCall) {
      Log.i(TRACER, getSteInfo(1) + " " + tag);
    }
  }
}
