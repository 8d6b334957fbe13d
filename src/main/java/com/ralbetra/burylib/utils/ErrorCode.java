package com.ralbetra.burylib.utils;

/**
 * A handler that ErrorCodeInterceptor runs for each answer whose code it matches.
 */
public interface ErrorCode {
    boolean match(int code);

    void handle();
}
