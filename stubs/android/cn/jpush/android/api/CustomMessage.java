/*
 * Part of the JPush stand-in (not served): a custom (in-app) message.
 */
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId;
    public String message;
    public String title;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='" + message + "', extra='" + extra + "'}";
    }
}
