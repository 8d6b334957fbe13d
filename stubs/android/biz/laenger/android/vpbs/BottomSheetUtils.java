/*
 * Part of the ViewPagerBottomSheet replacement (not served): when the ViewPager in a sheet changes page, the sheet
 * is laid out again so that its behavior takes the shown page's scrolling child.
 */
package biz.laenger.android.vpbs;

import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

public final class BottomSheetUtils {
    private BottomSheetUtils() {
    }

    public static void setupViewPager(final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                View sheet = findSheet(viewPager);
                if (sheet != null) sheet.requestLayout();
            }
        });
    }

    private static View findSheet(View view) {
        View current = view;
        while (current != null) {
            if (current.getLayoutParams() instanceof CoordinatorLayout.LayoutParams
                    && ((CoordinatorLayout.LayoutParams) current.getLayoutParams()).getBehavior() instanceof ViewPagerBottomSheetBehavior) {
                return current;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }
}
