/*
 * Writes log messages to Android's Log for the i, w and e levels, tagging each with the calling
 * class's name and prefixing the text with the caller's file name and line. The v and d overloads
 * have empty bodies and output nothing. Overloads that take a tag put that tag, a space and the
 * message into the text instead of using it as the Android tag. The caller is found from a fresh
 * stack trace, so each call allocates a Throwable.
 */
package com.epson.lwprint.sdk;

import android.os.Debug;
import android.util.Log;

import java.util.Locale;

/**
 * ログクラス。
 * v/dは出力しない。i/w/e は呼び出し元のクラス名をタグにして出力する。
 */
public class LWPrintLogger {
    private static final boolean ENABLE_LOGGING = false;

    public static void v(String s) {
    }

    public static void v(String s, Throwable t) {
    }

    public static void v(String tag, String s) {
    }

    public static void v(String tag, String s, Throwable t) {
    }

    public static void d(String s) {
    }

    public static void d(String s, Throwable t) {
    }

    public static void d(String tag, String s) {
    }

    public static void d(String tag, String s, Throwable t) {
    }

    public static void i(String s) {
        // Index 2 skips getStackTrace itself at 0 and this method at 1, leaving the code that
        // called the logger; calling getStackTrace through another helper would shift that index.
        StackTraceElement ste = getStackTrace(2);
        Log.i(getTag(ste), getHead(ste) + s);
    }

    public static void i(String s, Throwable t) {
        StackTraceElement ste = getStackTrace(2);
        Log.i(getTag(ste), getHead(ste) + s, t);
    }

    public static void i(String tag, String s) {
        StackTraceElement ste = getStackTrace(2);
        // The tag becomes part of the message, e.g. i("Net", "ok") logs "at (Foo.java:12)Net ok"
        // under the calling class's name.
        Log.i(getTag(ste), getHead(ste) + tag + " " + s);
    }

    public static void i(String tag, String s, Throwable t) {
        StackTraceElement ste = getStackTrace(2);
        Log.i(getTag(ste), getHead(ste) + tag + " " + s, t);
    }

    public static void w(String s) {
        StackTraceElement ste = getStackTrace(2);
        Log.w(getTag(ste), getHead(ste) + s);
    }

    public static void w(String s, Throwable t) {
        StackTraceElement ste = getStackTrace(2);
        Log.w(getTag(ste), getHead(ste) + s, t);
    }

    public static void w(String tag, String s) {
        StackTraceElement ste = getStackTrace(2);
        Log.w(getTag(ste), getHead(ste) + tag + " " + s);
    }

    public static void w(String tag, String s, Throwable t) {
        StackTraceElement ste = getStackTrace(2);
        Log.w(getTag(ste), getHead(ste) + tag + " " + s, t);
    }

    public static void e(String s) {
        StackTraceElement ste = getStackTrace(2);
        Log.e(getTag(ste), getHead(ste) + s);
    }

    public static void e(String s, Throwable t) {
        StackTraceElement ste = getStackTrace(2);
        Log.e(getTag(ste), getHead(ste) + s, t);
    }

    public static void e(String tag, String s) {
        StackTraceElement ste = getStackTrace(2);
        Log.e(getTag(ste), getHead(ste) + tag + " " + s);
    }

    public static void e(String tag, String s, Throwable t) {
        StackTraceElement ste = getStackTrace(2);
        Log.e(getTag(ste), getHead(ste) + tag + " " + s, t);
    }

    public static void heap() {
        // Native heap sizes are divided by 1024 to give kilobytes; the line goes through v, which
        // outputs nothing.
        v("heap : Free=" + Long.toString(Debug.getNativeHeapFreeSize() / 1024) + "kb, Allocated="
                + Long.toString(Debug.getNativeHeapAllocatedSize() / 1024) + "kb, Size="
                + Long.toString(Debug.getNativeHeapSize() / 1024) + "kb");
    }


    private static StackTraceElement getStackTrace(int relativeStackDepth) {
        return new Throwable().getStackTrace()[relativeStackDepth];
    }

    private static String getTag(StackTraceElement stackTraceElement) {
        //呼び出し元のクラス名をタグにする
        return stackTraceElement.getClassName();
    }

    /**
     * Produces text like "at (Foo.java:12)" with no trailing space, so the message follows
     * directly; a null file name prints as null and an unknown line as a negative number.
     */
    private static String getHead(StackTraceElement stackTraceElement) {
        //呼び出し元のファイル名と行番号を出力する
        return String.format(Locale.JAPANESE, "at (%s:%d)", stackTraceElement.getFileName(), stackTraceElement.getLineNumber());
    }
}
