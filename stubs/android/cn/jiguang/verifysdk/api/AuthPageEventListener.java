/*
 * Part of the JVerification stand-in (not served): events of the sign-in page (never shown here).
 */
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
