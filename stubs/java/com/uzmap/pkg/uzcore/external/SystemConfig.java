// Stand-in for the hybrid web engine's SystemConfig: app-wide settings the engine reads at start.
package com.uzmap.pkg.uzcore.external;

import android.content.Context;
import android.graphics.Color;

public class SystemConfig {

    public static int prefsMode = Context.MODE_PRIVATE;

    // The engine sets this from the widget's config.xml; the stand-in keeps a plain default.
    public static int statusBarColor = Color.TRANSPARENT;
}
