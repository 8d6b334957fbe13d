/*
 * Text view based on the library's AutoLinkTextView whose one- and two-argument constructors
 * restrict automatic linking to phone numbers via Linkify.PHONE_NUMBERS, while the three-argument
 * constructor only passes its arguments through.
 */
package com.ralbetra.park.business.widget;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;

import io.rong.imkit.widget.AutoLinkTextView;

public class MyAutoLinkText extends AutoLinkTextView {
    public MyAutoLinkText(Context context) {
        super(context);
        setAutoLinkMask(Linkify.PHONE_NUMBERS);
    }

    public MyAutoLinkText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoLinkMask(Linkify.PHONE_NUMBERS);
    }

    public MyAutoLinkText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
