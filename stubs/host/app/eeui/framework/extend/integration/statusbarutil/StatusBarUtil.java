package app.eeui.framework.extend.integration.statusbarutil;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the eeui framework's status-bar helper. Dark mode pairs with a dark status-bar
 * colour, so it shows light icons; light mode shows dark icons.
 */
public class StatusBarUtil {

    public static void setDarkMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
