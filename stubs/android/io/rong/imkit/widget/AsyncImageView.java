/*
 * Part of the small working replacement for the RongCloud IM kit (not served): an image view that shows a
 * default picture and loads a portrait address with Glide.
 */
package io.rong.imkit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class AsyncImageView extends ImageView {
    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAvatar(String url, int defaultResId) {
        if (defaultResId != 0) {
            setImageResource(defaultResId);
        }
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            try {
                Glide.with(getContext().getApplicationContext()).load(url).placeholder(defaultResId).into(this);
            } catch (RuntimeException ignored) {
                // the default picture stays
            }
        }
    }
}
