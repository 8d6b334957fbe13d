package com.ralbetra.shop.view.textbanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of a TextBanner: one line of text per item, each inflated from the given layout. The
 * layout is a TextView, or holds one (the first found gets the text).
 */
public class SimpleTextBannerAdapter {

    private final Context context;
    private final int layoutRes;
    private final List<String> data;

    public SimpleTextBannerAdapter(Context context, int layoutRes, List<String> data) {
        this.context = context;
        this.layoutRes = layoutRes;
        // A copy, so the banner keeps its words while the caller refills its own list.
        this.data = data == null ? new ArrayList<String>() : new ArrayList<>(data);
    }

    public int getCount() {
        return data.size();
    }

    public String getItem(int position) {
        return data.get(position);
    }

    public View getView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context != null ? context : parent.getContext())
                .inflate(layoutRes, parent, false);
        TextView textView = findTextView(view);
        if (textView != null) {
            textView.setText(getItem(position));
        }
        return view;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
