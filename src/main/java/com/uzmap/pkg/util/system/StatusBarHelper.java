/*
 * Applies status bar, fullscreen, keep-screen-on, secure-window and icon-colour settings to an
 * Activity's window. It works through window flags, system UI visibility bits and, on some ROMs,
 * reflective calls. The colour, drawable, translucent and secure setters post their work with
 * runOnUiThread; the others act on the calling thread. setTranslucentStatusBar sets the shared
 * statusBarFixed flag, after which setFullScreen stops changing the soft-input adjuster.
 * applyDisplayMode attaches or detaches SoftInputAdjuster unless the window's soft-input mode has
 * the pan bit.
 */
package com.uzmap.pkg.util.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.uzmap.pkg.util.view.ViewUtils;
import com.uzmap.pkg.uzcore.external.SoftInputAdjuster;
import com.uzmap.pkg.uzcore.external.SystemConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarHelper {

    /**
     * Read once when the class loads, and every version check compares against it.
     */
    static final int sdkInt = Build.VERSION.SDK_INT;

    /**
     * Set true by setTranslucentStatusBar and never cleared in this class. While it is true,
     * setFullScreen skips applyDisplayMode.
     */
    static boolean statusBarFixed = false;

    /**
     * Paints the status bar black on API 21 and above; older versions keep their colour.
     */
    public static void setStatusBarBlack(Activity activity) {
        Window window = activity.getWindow();
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.BLACK);
        }
        View decorView = window.getDecorView();
        if (decorView.getRootView().getBackground() != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Posts the work to the UI thread. Pass Integer.MAX_VALUE for either colour to leave that
     * colour unchanged.
     */
    public static void setStatusBarColorAndTask(final Activity activity,
        final int statusColor, final int taskColor, final boolean darkMode) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                applyStatusBar(activity, statusColor, taskColor, darkMode);
            }
        });
    }

    /**
     * Applies only a ColorDrawable that is not partly transparent. getOpacity returns TRANSLUCENT
     * for an alpha strictly between 0 and 255, and that case returns early. Fully opaque and fully
     * transparent colours go on to the root view.
     */
    public static void setStatusBarColorDrawable(final Activity activity,
        Drawable bgDrawable) {
        if (bgDrawable == null || !(bgDrawable instanceof ColorDrawable)) {
            return;
        }
        final ColorDrawable colorDrawable = (ColorDrawable) bgDrawable;
        int opacity = colorDrawable.getOpacity();
        if (PixelFormat.TRANSLUCENT == opacity) {
            return;
        }
        // The root view is fetched on the calling thread, and only setBackground is posted.
        final View rootView = activity.getWindow().getDecorView().getRootView();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ViewUtils.setBackground(rootView, colorDrawable);
            }
        });
    }

    /**
     * Toggles FLAG_FULLSCREEN. In landscape, entering fullscreen sets the three immersive
     * visibility bits; leaving clears just those three and keeps the rest. Example:
     * HIDE_NAVIGATION | LAYOUT_STABLE becomes LAYOUT_STABLE.
     */
    public static void setFullScreen(Activity activity, boolean fullScreen, boolean landscape) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (fullScreen) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.setAttributes(params);
        if (landscape) {
            int visibility = 0;
            if (fullScreen) {
                visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                visibility = window.getDecorView().getSystemUiVisibility();
                int mask = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                visibility = visibility & (~mask);
            }
            window.getDecorView().setSystemUiVisibility(visibility);
        }
        // Once setTranslucentStatusBar has run, the adjuster stays attached whatever fullscreen
        // state is set here.
        if (statusBarFixed) {
            return;
        }
        applyDisplayMode(activity, fullScreen);
    }

    /**
     * From API 28, lets content extend into display cutouts on the short edges. Earlier versions
     * are untouched.
     */
    private static void setCutoutMode(Window window) {
        if (sdkInt >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /**
     * Sets or clears FLAG_KEEP_SCREEN_ON, and the return value is always true.
     */
    public static boolean setKeepScreenOn(Activity activity, boolean on) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (on) {
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        } else {
            params.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        window.setAttributes(params);
        return true;
    }

    /**
     * Toggles a bit in a hidden int field of LayoutParams found by reflection, taking the bit
     * value from a hidden static field. Returns false when either field is missing or cannot be
     * accessed.
     */
    private static boolean setMeizuDarkIcon(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same as setTranslucentStatusBar, but run on the UI thread.
     */
    public static void setTranslucentStatusBarOnUi(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTranslucentStatusBar(activity);
            }
        });
    }

    /**
     * FLAG_SECURE keeps window content out of screenshots and non-secure displays. It is applied
     * or cleared on the UI thread.
     */
    public static void setSecure(final Activity activity, final boolean secure) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = activity.getWindow();
                //防录屏
                if (!secure) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        });
    }

    /**
     * Reflectively calls the window's setExtraFlags(value, mask), using a flag read from a
     * ROM-specific LayoutParams class. Returns false for a null window or when the class, field or
     * method is missing.
     */
    private static boolean setMiuiDarkIcon(Window window, boolean dark) {
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);

                if (dark) {
                    // Value and mask both carry the flag, so the flag is turned on. In the else
                    // branch, value 0 with the same mask clears only that bit.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }

                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Does nothing below API 19. Otherwise it lets content draw under the status bar. On API 21
     * and above the window paints the configured colour there; on 19 and 20 the translucent status
     * flag is used.
     */
    public static void setTranslucentStatusBar(Activity activity) {
        if (sdkInt < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();//获取window
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(SystemConfig.statusBarColor);//设置状态栏颜色
        }
        window.clearFlags(           //清除透明状态栏和透明导航栏标志
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Flags are read after clearFlags, so addFlags below cannot re-add the two translucent
        // bits. OR-ing the existing flags back in changes nothing else.
        int flags = window.getAttributes().flags;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        } else {
            //透明状态栏（21 起改用上面设置的状态栏颜色）
            flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // The visibility call after this replaces every system UI bit, so a light-status-bar bit
        // set earlier by applyStatusBar is cleared.
        window.addFlags(flags);
        //内容延伸到状态栏下
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Attaches SoftInputAdjuster before statusBarFixed is set. Afterwards setFullScreen no
        // longer detaches it.
        applyDisplayMode(activity, true);
        setCutoutMode(window);
        statusBarFixed = true;
    }

    /**
     * On API 21 and above, each colour other than Integer.MAX_VALUE is applied. The status bar
     * colour is set after translucency is cleared. The task colour goes through a TaskDescription
     * with no label or icon.
     */
    private static void applyStatusBar(Activity activity, int statusColor,
        int taskColor, boolean darkMode) {
        Window window = activity.getWindow();
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            if (Integer.MAX_VALUE != statusColor) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(statusColor);
            }
            if (Integer.MAX_VALUE != taskColor) {
                ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(null, null, taskColor);//(String label, Bitmap icon, @ColorInt int colorPrimary)
                activity.setTaskDescription(description);
            }
        }
        // Icon colour needs API 19; below that only the colours above apply. On 19 to 22, outside
        // the two ROM branches, darkMode has no effect.
        if (sdkInt < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // The ROM branches are checked first. The isMiui branch applies only below API 23 or below
        // version 9, and the isMeizu branch only below API 24. Other devices on API 23 and above
        // use SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
        if (RomUtils.isMiui() && (sdkInt < Build.VERSION_CODES.M || RomUtils.getMiuiVersion() < 9)) {
            setMiuiDarkIcon(window, darkMode);
        } else if (RomUtils.isMeizu() && sdkInt < Build.VERSION_CODES.N) {
            setMeizuDarkIcon(window, darkMode);
        } else if (sdkInt >= Build.VERSION_CODES.M) {
            int prev = window.getDecorView().getSystemUiVisibility();
            boolean isDarkIcon = (prev & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            // darkMode true means dark icons, which is the light-status-bar bit. Returns early
            // when the bit already matches. Otherwise, for example, darkMode true with the bit
            // unset sets it and keeps all other bits.
            if (darkMode == isDarkIcon) {
                return;
            }
            int flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (darkMode) {
                prev |= flag;
            } else {
                prev &= (~flag);
            }
            window.getDecorView().setSystemUiVisibility(prev);
        }
    }

    /**
     * Makes no change when softInputMode has the ADJUST_PAN bit (0x20). ADJUST_NOTHING (0x30) also
     * contains that bit, so it returns early too. Otherwise layoutInScreen chooses between
     * attaching and detaching SoftInputAdjuster.
     */
    private static void applyDisplayMode(Activity activity, boolean layoutInScreen) {
        int displayMode = activity.getWindow().getAttributes().softInputMode;
        if ((displayMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) != 0) {
            return;
        }
        if (layoutInScreen) {
            SoftInputAdjuster.attach(activity);
        } else {
            SoftInputAdjuster.detach(activity);
        }
    }

    /**
     * Detaches the adjuster regardless of statusBarFixed or the soft-input mode.
     */
    public static void restoreDisplay(Activity activity) {
        SoftInputAdjuster.detach(activity);
    }

}
