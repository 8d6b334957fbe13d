/*
 * Part of the JVerification stand-in (not served): the answer to loginAuth (code 6000 with the token on success).
 */
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
