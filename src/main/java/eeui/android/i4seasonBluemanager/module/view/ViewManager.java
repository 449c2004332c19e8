/*
 * Builds each picker anew on every call with AlertDialog.Builder on the given context, which must
 * be able to show a dialog, such as an Activity. Nothing is kept between calls, so the singleton
 * only gives callers one shared entry point. The OK listeners read the widgets when the button is
 * tapped, log the result and pass it to the JS callback.
 */
package eeui.android.i4seasonBluemanager.module.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.taobao.weex.bridge.JSCallback;

import eeui.android.i4seasonBluemanager.blue.logmanage.LogWD;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The two pickers JS asks for, as plain dialogs built in code. Each answers its callback once,
 * when the user taps the OK button; closing the dialog otherwise answers nothing.
 */
public class ViewManager {

    public static ViewManager getInstance() {
        return ViewManagerHolder.viewManager;
    }

    public static class ViewManagerHolder {
        public static ViewManager viewManager = new ViewManager();
    }

    /**
     * Five single choices, the first preselected; OK answers the chosen position (0 = star … 4 = seahawk).
     */
    public void showI4ProfessionalPicker(Context context, String title, String starProfessional, String morpProfessional, String warnProfessional, String doorProfessional, String seahawkProfessional, String okBtn, final JSCallback okCallback) {
        // The position of each text in this array is the number sent back.
        String[] items = {starProfessional, morpProfessional, warnProfessional, doorProfessional, seahawkProfessional};
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, 0, null)
                .setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Read when OK is tapped, so the last checked row wins; the answer is an
                        // Integer, not JSON.
                        int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        LogWD.writeMsg(ViewManager.this, 2, "professional picker: " + position);
                        okCallback.invoke(position);
                    }
                })
                .show();
    }

    /**
     * Two 24-hour pickers set from the "HH:mm" begin and end; OK answers
     * {"timeBegin":"HH:mm","timeEnd":"HH:mm","cycle":cycle}.
     */
    public void showI4TimePicker(Context context, String title, String timeBegin, String timeEnd, final String cycle, String okBtn, final JSCallback okCallback) {
        // Both times are parsed before the dialog is built, so malformed text throws from this
        // call and no dialog appears.
        final TimePicker begin = timePicker(context, timeBegin);
        final TimePicker end = timePicker(context, timeEnd);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(begin);
        layout.addView(end);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(cycle)
                .setView(layout)
                .setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Insertion order fixes the JSON key order: timeBegin, timeEnd, cycle.
                        Map<String, String> result = new LinkedHashMap<>();
                        result.put("timeBegin", hhmm(begin));
                        result.put("timeEnd", hhmm(end));
                        result.put("cycle", cycle);
                        String json = new Gson().toJson(result);
                        LogWD.writeMsg(ViewManager.this, 2, "time picker: " + json);
                        okCallback.invoke(json);
                    }
                })
                .show();
    }

    private static TimePicker timePicker(Context context, String time) {
        // Needs an hour and a minute around a colon; e.g. " 8 : 05" trims to hour 8, minute 5,
        // while a missing part or a non-number throws.
        String[] parts = time.split(":");
        TimePicker picker = new TimePicker(context);
        picker.setIs24HourView(true);
        picker.setCurrentHour(Integer.parseInt(parts[0].trim()));
        picker.setCurrentMinute(Integer.parseInt(parts[1].trim()));
        return picker;
    }

    private static String hhmm(TimePicker picker) {
        // e.g. 8 and 5 give "08:05"; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
    }
}
