/*
 * Collects the class name, method name and class-and-line location of the stack frame at index 4,
 * then, when DEBUG is on, joins them with the message using " | " separators.
 */
package com.torrovex.launcher.theme.store.util;

import android.util.Log;

public final class LogUtil {
    public static boolean DEBUG = true;
    public static void showLog(Object msg) {
        String[] info = {"", "", ""};
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // With fewer than five frames index 4 does not exist, so info is set to null and the join
        // below is skipped.
        if (stack.length < 5) {
            Log.e("zjw", "Stack is too shallow!!!");
            info = null;
        } else {
            info[0] = stack[4].getClassName().substring(stack[4].getClassName().lastIndexOf(".") + 1); // show class name
            info[1] = stack[4].getMethodName() + "()"; // show method name
            info[2] = " at (" + stack[4].getClassName() + ".java:" + stack[4].getLineNumber() + ")"; // show line number
        }

        if (DEBUG && info != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(info[0]).append(" | ").append(info[1]).append(" | ").append(info[2]).append(" | ").append(msg.toString());
        }
    }
}
