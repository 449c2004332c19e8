/*
 * Drives the module's JS-facing view methods on Robolectric, with a real Activity as the module's
 * context and a callback that records every answer in order. setUp runs the entry's init and looks
 * the module class up by its registered name, so every test also depends on that registration.
 * Dialog tests take the newest dialog and check what it shows. They then change a choice, tap OK
 * and check the single answer. The remaining tests cover the dark-mode status bar, the share
 * chooser and the web bridge methods reached by reflection.
 */
package eeui.android.i4seasonBluemanager.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import app.eeui.framework.extend.bean.WebCallBean;
import app.eeui.framework.extend.view.ExtendWebView;
import app.eeui.framework.extend.view.webviewBridge.JsCallback;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.JSCallback;

import eeui.android.i4seasonBluemanager.R;
import eeui.android.i4seasonBluemanager.entry.i4seasonBluemanagerEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewJobsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private i4seasonBluemanagerAppModule module;
    private final List<Object> answers = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        public void invoke(Object data) {
            answers.add(data);
        }

        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }
    };

    @Before
    public void setUp() throws Exception {
        // init runs first because the lookup below finds the module by its registered name.
        new i4seasonBluemanagerEntry().init(activity);
        // Built through the no-argument constructor, as the engine would build it, then given the
        // activity as mContext.
        module = (i4seasonBluemanagerAppModule) WXSDKEngine.getModuleClass("i4seasonBluemanager").getDeclaredConstructor().newInstance();
        module.mContext = activity;
    }

    /**
     * Clicking runs the OK listener; the idle then runs anything it posted.
     */
    private static AlertDialog tapOk() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void professionalPickerAnswersChosenPosition() {
        module.showI4ProfessionalPicker("Job", "star", "morp", "warn", "door", "seahawk", "OK", callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("Job", shadow.getTitle().toString());
        assertArrayEquals(new CharSequence[]{"star", "morp", "warn", "door", "seahawk"}, shadow.getItems());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Row 0 starts checked, matching the preselection.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Checking row 3, the door text, makes OK answer the Integer 3.
        shadow.clickOnItem(3);
        tapOk();
        assertEquals(List.of(3), answers);
    }

    @Test
    public void timePickerAnswersJson() {
        module.showI4TimePicker("Time", "08:05", "21:30", "daily", "OK", callback);
        ShadowAlertDialog shadow = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("daily", shadow.getMessage().toString());
        ((TimePicker) ((ViewGroup) shadow.getView()).getChildAt(1)).setMinute(7);
        tapOk();
        // Both key order and two-digit padding are part of the expected text.
        assertEquals(List.of("{\"timeBegin\":\"08:05\",\"timeEnd\":\"21:07\",\"cycle\":\"daily\"}"), answers);
    }

    @Test
    public void darkModeSetsStatusBar() {
        View decor = activity.getWindow().getDecorView();
        // Dark mode expects R.color.dark_color and the light-status-bar flag cleared, so status
        // icons draw light.
        module.refreshAppDarkMode(true);
        assertEquals(activity.getColor(R.color.dark_color), activity.getWindow().getStatusBarColor());
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        module.refreshAppDarkMode(false);
        // Light mode expects opaque white and the flag set again.
        assertEquals(0xffffffff, activity.getWindow().getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void shareStartsChooserWithText() {
        module.shareSelfTest("hello");
        // The share is a chooser wrapped around an ACTION_SEND intent that carries the text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webBridge() throws Exception {
        ExtendWebView webView = new ExtendWebView(activity);
        // The bridge class is found under the same name, and its static methods are called by
        // reflection with a null receiver.
        Class<?> web = WebCallBean.getClassData("i4seasonBluemanager");
        web.getMethod("simple", ExtendWebView.class, String.class).invoke(null, webView, "hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        JsCallback page = args -> answers.add(args[0]);
        // call shows a dialog with the text; OK answers the page with that text behind a fixed
        // prefix, and retMsg returns the same prefixed text directly.
        web.getMethod("call", ExtendWebView.class, String.class, JsCallback.class).invoke(null, webView, "ask", page);
        assertEquals("ask", shadowOf(tapOk()).getMessage().toString());
        assertEquals(List.of("返回：ask"), answers);
        assertEquals("返回：x", web.getMethod("retMsg", ExtendWebView.class, String.class).invoke(null, webView, "x"));
    }
}
