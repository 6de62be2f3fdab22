// Stand-in for the hybrid web engine's SoftInputAdjuster: keeps a full-screen Activity's content
// above the soft keyboard by sizing the content view to the visible window frame.
package com.uzmap.pkg.uzcore.external;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class SoftInputAdjuster {

    private static final Map<Activity, Adjuster> ATTACHED = new WeakHashMap<>();

    public static void attach(Activity activity) {
        if (ATTACHED.containsKey(activity)) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        Adjuster adjuster = new Adjuster(content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(adjuster);
        ATTACHED.put(activity, adjuster);
    }

    public static void detach(Activity activity) {
        Adjuster adjuster = ATTACHED.remove(activity);
        if (adjuster == null) {
            return;
        }
        View content = adjuster.contentRef.get();
        if (content == null) {
            return;
        }
        content.getViewTreeObserver().removeOnGlobalLayoutListener(adjuster);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        if (params != null) {
            params.height = adjuster.originalHeight;
            content.requestLayout();
        }
    }

    // Holds the view weakly so the map's value does not keep its Activity key alive.
    private static class Adjuster implements ViewTreeObserver.OnGlobalLayoutListener {

        final WeakReference<View> contentRef;
        final int originalHeight;

        Adjuster(View content) {
            contentRef = new WeakReference<>(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            originalHeight = params != null ? params.height : ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public void onGlobalLayout() {
            View content = contentRef.get();
            if (content == null) {
                return;
            }
            ViewGroup.LayoutParams params = content.getLayoutParams();
            if (params == null) {
                return;
            }
            Rect frame = new Rect();
            content.getWindowVisibleDisplayFrame(frame);
            int[] location = new int[2];
            content.getLocationOnScreen(location);
            int height = frame.bottom - location[1];
            if (height > 0 && params.height != height) {
                params.height = height;
                content.requestLayout();
            }
        }
    }
}
