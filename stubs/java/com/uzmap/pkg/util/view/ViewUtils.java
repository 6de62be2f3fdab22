// Stand-in for the hybrid web engine's ViewUtils: view helpers.
package com.uzmap.pkg.util.view;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
