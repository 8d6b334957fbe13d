/*
 * Part of the JVerification stand-in (not served): the answer to preLogin.
 */
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
