/*
 * Part of the small working replacement for the RongCloud IM SDK (not served): the body of a message, which a
 * subclass encodes to bytes for the server. It holds no fields, so a subclass may serialise itself whole.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    public abstract byte[] encode();
}
