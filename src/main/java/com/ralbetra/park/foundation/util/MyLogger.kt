/*
 * Process-wide logger that writes through android.util.Log and puts the caller's location in front
 * of each message. Output stays off until setEnabled(true), and each log method returns at once
 * while it is off. Messages combine callerInfo, which scans the current stack on each call, with
 * the prefix set by setPrefix. level is fixed at VERBOSE, the lowest Log priority, so every level
 * check passes and only the enabled flag decides whether anything is logged. Methods without a tag
 * log under TAG, while the WithTag variants use the caller's tag.
 */
package com.ralbetra.park.foundation.util

import android.util.Log
import java.util.Hashtable

object MyLogger {
    val TAG = "hailiguangguang"
    val level = Log.VERBOSE
    val loggers = Hashtable<String, MyLogger>()
    /**
     * A null prefix appears as the text "null" in callerInfo, because string concatenation prints
     * null that way.
     */
    private var prefix: String? = null
    val marker = "@park@"
    /**
     * Starts false, so nothing is logged until setEnabled(true) is called.
     */
    private var enabled = false
    fun setPrefix(prefix: String?) {
        MyLogger.prefix = prefix
    }

    fun getPrefix(): String? {
        return prefix
    }

    fun setEnabled(enabled: Boolean) {
        MyLogger.enabled = enabled
    }

    /**
     * Recomputed on each access by walking the current thread's stack from the top.
     */
    val callerInfo: String
        get() {
            val stack = Thread.currentThread().stackTrace ?: return ""
            for (ste in stack) {
                // Native frames and frames from Thread or from this logger's own class are
                // skipped; the first remaining frame supplies thread name, file, line and method,
                // giving for example "[ main: Foo.kt:42 onCreate ]" after the prefix.
                if (ste.isNativeMethod) continue
                if (ste.className == Thread::class.java.name || ste.className == javaClass.name) {
                    continue
                }
                return prefix + "[ " + Thread.currentThread().name + ": " + ste.fileName + ":" + ste.lineNumber + " " + ste.methodName + " ]"
            }
            // Empty when every frame on the stack was skipped.
            return ""
        }

    fun logInfo(str: Any) {
        if (!enabled) {
            return
        }
        if (level <= Log.INFO) {
            val callerInfo = callerInfo
            // The logged text is the caller info, then " - ", then the message's string form.
            if (callerInfo != null) Log.i(TAG, "$callerInfo - $str") else Log.i(
                TAG,
                str.toString()
            )
        }
    }

    fun logInfoWithTag(tag: String, str: Any) {
        if (!enabled) {
            return
        }
        if (level <= Log.INFO) {
            val callerInfo = callerInfo
            if (callerInfo != null) Log.i(tag, "$callerInfo - $str") else Log.i(tag, str.toString())
        }
    }

    fun printHttp(priority: Int, str: Any) {
        // Forwards to logInfoWithTag under a fixed tag, so the same enabled check applies.
        logInfoWithTag("http  print", str.toString())
    }


    fun logDebugWithTag(tag: String, str: Any) {
        if (!enabled) {
            return
        }
        if (level <= Log.DEBUG) {
            val callerInfo = callerInfo
            if (callerInfo != null) Log.d(tag, "$callerInfo - $str") else Log.d(tag, str.toString())
        }
    }

    fun logDebug(str: Any) {
        if (!enabled) {
            return
        }
        if (level <= Log.DEBUG) {
            val callerInfo = callerInfo
            if (callerInfo != null) Log.d(TAG, "$callerInfo - $str") else Log.d(
                TAG,
                str.toString()
            )
        }
    }

    fun logVerbose(str: Any) {
        if (!enabled) {
            return
        }
        if (level <= Log.VERBOSE) {
            val callerInfo = callerInfo
            if (callerInfo != null) Log.v(TAG, "$callerInfo - $str") else Log.v(
                TAG,
                str.toString()
            )
        }
    }

    fun logVerboseWithTag(tag: String, str: Any) {
        if (!enabled) {
            return
        }
        if (level <= Log.VERBOSE) {
            val callerInfo = callerInfo
            if (callerInfo != null) {
                Log.v(tag, "$callerInfo - $str")
            } else {
                Log.v(tag, str.toString())
            }
        }
    }


    fun logWarn(str: Any) {
        if (!enabled) {
            return
        }
        if (level <= Log.WARN) {
            val callerInfo = callerInfo
            if (callerInfo != null) Log.w(TAG, "$callerInfo - $str") else Log.w(TAG, str.toString())
        }
    }

    fun logWarnWithTag(tag: String, str: Any) {
        if (!enabled) {
            return
        }
        if (level <= Log.WARN) {
            val callerInfo = callerInfo
            if (callerInfo != null) Log.w(tag, "$callerInfo - $str") else Log.w(tag, str.toString())
        }
    }

    fun logError(str: Any) {
        if (!enabled) {
            return
        }
        if (level <= Log.ERROR) {
            val callerInfo = callerInfo
            if (callerInfo != null) Log.e(TAG, "$callerInfo - $str") else Log.e(
                TAG,
                str.toString()
            )
        }
    }

    fun logErrorWithTag(tag: String, str: Any) {
        if (!enabled) {
            return
        }
        if (level <= Log.ERROR) {
            val callerInfo = callerInfo
            if (callerInfo != null) Log.e(tag, "$callerInfo - $str") else Log.e(tag, str.toString())
        }
    }

    fun logException(ex: Exception) {
        if (!enabled) {
            return
        }
        // Logs the fixed text "error" with the exception's stack trace, without caller info.
        if (level <= Log.ERROR) Log.e(TAG, "error", ex)
    }

    fun logThrowable(log: String, tr: Throwable) {
        if (!enabled) {
            return
        }
        // No level check is made here, only the enabled flag; the line holds the thread name in
        // braces, then the prefix and caller info in brackets, then the text, with the throwable's
        // trace attached.
        val info = callerInfo
        Log.e(
            TAG,
            "{Thread:" + Thread.currentThread().name + "}[" + prefix + info + ":]" + " " + log + "\n",
            tr
        )
    }
}
