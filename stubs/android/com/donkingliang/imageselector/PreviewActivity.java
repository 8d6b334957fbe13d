/*
 * Part of the donkingliang ImageSelector replacement (not served): pages through images (local paths or URLs,
 * loaded with Glide), starting at a position. a(activity, images, selectImages, isSingle, maxSelectCount, position,
 * previewOnly) opens it (openActivity); a(context) is the status bar height (getStatusBarHeight), the names its
 * callers use.
 */
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.entry.Image;

import java.util.ArrayList;

public class PreviewActivity extends Activity {
    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_SELECT_IMAGES = "select_images";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_SINGLE = "is_single";
    private static final String EXTRA_MAX = "max_select_count";
    private static final String EXTRA_PREVIEW_ONLY = "preview_only";

    private ArrayList<Image> images = new ArrayList<>();
    private TextView title;

    /** openActivity */
    public static void a(Activity activity, ArrayList<Image> images, ArrayList<Image> selectImages, boolean isSingle,
                         int maxSelectCount, int position, boolean previewOnly) {
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra(EXTRA_IMAGES, images);
        // Only the image list and start position are read back in onCreate. The selection, single
        // mode, limit and preview-only flags are stored but never used. The library's preview
        // instead lets the user check and uncheck images within these limits.
        intent.putExtra(EXTRA_SELECT_IMAGES, selectImages);
        intent.putExtra(EXTRA_SINGLE, isSingle);
        intent.putExtra(EXTRA_MAX, maxSelectCount);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_PREVIEW_ONLY, previewOnly);
        // This starts the preview without a request code, so the caller gets no result. The
        // library starts its preview for a result, to hand back the changed selection.
        activity.startActivity(intent);
    }

    /** getStatusBarHeight */
    public static int a(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object given = getIntent().getSerializableExtra(EXTRA_IMAGES);
        if (given instanceof ArrayList) images = (ArrayList<Image>) given;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        final ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new Pages());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        title = new TextView(this);
        title.setTextColor(Color.WHITE);
        root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        Button back = new Button(this);
        back.setText("Back");
        back.setOnClickListener(v -> finish());
        root.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
        setContentView(root);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        int start = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (start >= 0 && start < images.size()) pager.setCurrentItem(start, false);
        showTitle(pager.getCurrentItem());
    }

    private void showTitle(int position) {
        title.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(PreviewActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(PreviewActivity.this).load(images.get(position).getPath()).into(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
