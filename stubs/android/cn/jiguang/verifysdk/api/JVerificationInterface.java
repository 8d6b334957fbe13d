/*
 * Stand-in for the JVerification SDK (operator one-key sign-in, not served). One-key sign-in is never available
 * here: checkVerifyEnable answers false, preLogin and loginAuth answer failure codes (never 6000, the success code),
 * so the app falls back to its phone + code sign-in. Answers are delivered on the main looper, as the SDK does.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {
    /** preLogin failure: no operator environment to fetch a number from */
    public static final int CODE_PRELOGIN_UNAVAILABLE = 7001;
    /** loginAuth failure: sign-in failed (the code the app tells the user about) */
    public static final int CODE_LOGIN_FAILED = 6001;
    private static final String OPERATOR = "";
    private static final String MESSAGE = "one-key sign-in is not available";

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean initialised;
    private static boolean debugMode;
    private static JVerifyUIConfig portraitConfig;
    private static JVerifyUIConfig landscapeConfig;

    public static void init(Context context) {
        initialised = true;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void clearPreLoginCache() {
    }

    public static void preLogin(Context context, int timeout, final PreLoginListener listener) {
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_PRELOGIN_UNAVAILABLE, MESSAGE);
            }
        });
    }

    public static void loginAuth(Context context, LoginSettings settings, final VerifyListener listener) {
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_LOGIN_FAILED, MESSAGE, OPERATOR);
            }
        });
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    public static void dismissLoginAuthActivity() {
    }
}
