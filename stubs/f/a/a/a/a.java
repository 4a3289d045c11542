// Replacement for an obfuscated third-party full-screen and notch helper that can't be had: puts a
// window full screen and answers from its display cutout.
package f.a.a.a;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class a {
    private static final a instance = new a();

    public static a f() {
        return instance;
    }

    /** Lets the window draw into the cutout area; callback, when given, runs afterwards. */
    public void d(Activity activity, Runnable callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
        if (callback != null) {
            callback.run();
        }
    }

    /** Puts the activity's window full screen, hiding the status and navigation bars. */
    public void e(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** The top inset of the window's display cutout in px, 0 without one. */
    public int g(Window window) {
        DisplayCutout cutout = cutout(window);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    /** Whether the window has a display cutout. */
    public boolean h(Window window) {
        return cutout(window) != null;
    }

    private static DisplayCutout cutout(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        return window.getWindowManager().getDefaultDisplay().getCutout();
    }
}
