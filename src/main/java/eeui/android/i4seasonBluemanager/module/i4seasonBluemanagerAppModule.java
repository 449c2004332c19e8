/*
 * Exposes native features to Weex JS pages as one module. Most methods only forward their
 * arguments, plus the current context or activity, to DevManager, LoginManager or ViewManager
 * through getInstance(), and JS learns the results through the JSCallback objects passed along.
 * The module holds no fields, so any scan or connection state is kept by those managers and not by
 * the module instance. Only exitApp, refreshAppDarkMode and shareSelfTest do their work here.
 * Methods marked uiThread = false run on the Weex JS thread, which lets blueInit and isScanning
 * hand a value straight back to JS.
 */
package eeui.android.i4seasonBluemanager.module;

import android.content.Intent;
import android.graphics.Color;

import app.eeui.framework.extend.base.WXModuleBase;
import app.eeui.framework.extend.integration.statusbarutil.StatusBarUtil;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import eeui.android.i4seasonBluemanager.R;
import eeui.android.i4seasonBluemanager.module.dev.DevManager;
import eeui.android.i4seasonBluemanager.module.login.LoginManager;
import eeui.android.i4seasonBluemanager.module.view.ViewManager;

public class i4seasonBluemanagerAppModule extends WXModuleBase {

    /**
     * Ends the whole app process with status zero, not just this page, so no result returns to JS.
     */
    @JSMethod(uiThread = true)
    public void exitApp() {
        System.exit(0);
    }

    /**
     * Passes every label and the callback on unchanged; ViewManager decides how the picker reports
     * back through okCallback.
     */
    @JSMethod(uiThread = true)
    public void showI4ProfessionalPicker(String title, String starProfessional, String morpProfessional, String warnProfessional, String doorProfessional, String seahawkProfessional, String okBtn, JSCallback okCallback) {
        ViewManager.getInstance().showI4ProfessionalPicker(getContext(), title, starProfessional, morpProfessional, warnProfessional, doorProfessional, seahawkProfessional, okBtn, okCallback);
    }

    @JSMethod(uiThread = true)
    public void showI4TimePicker(String title, String timeBegin, String timeEnd, String cycle, String okBtn, JSCallback okCallback) {
        ViewManager.getInstance().showI4TimePicker(getContext(), title, timeBegin, timeEnd, cycle, okBtn, okCallback);
    }

    /**
     * Both branches need getActivity() to return the hosting activity, since the window and
     * resources come from it; uiThread = true keeps these window changes on the UI thread.
     */
    @JSMethod(uiThread = true)
    public void refreshAppDarkMode(boolean darkMode) {
        // Dark mode takes the status bar color from the dark_color resource. Light mode uses
        // opaque white.
        if (darkMode) {
            getActivity().getWindow().setStatusBarColor(getActivity().getResources().getColor(R.color.dark_color));
            StatusBarUtil.setDarkMode(getActivity());
        } else {
            getActivity().getWindow().setStatusBarColor(Color.WHITE);
            StatusBarUtil.setLightMode(getActivity());
        }
    }

    @JSMethod(uiThread = true)
    public void wxLogin(JSCallback callback) {
        LoginManager.getInstance().wxLogin(getContext(), callback);
    }

    @JSMethod(uiThread = true)
    public void aliPayLogin(JSCallback callback) {
        LoginManager.getInstance().aliPayLogin(getContext(), callback);
    }

    /**
     * Hands plain text to whatever app the user picks; nothing reports back to JS, so the page
     * cannot tell whether sharing happened.
     */
    @JSMethod(uiThread = true)
    public void shareSelfTest(String msg) {

        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, msg);
        // createChooser makes Android show its picker every time, even when a default handler for
        // text/plain is set.
        getContext().startActivity(Intent.createChooser(textIntent, ""));
    }


    /**
     * Runs on the JS thread, so the Boolean from DevManager returns to JS as the call's value;
     * DevManager gets both the activity and the context.
     */
    @JSMethod(uiThread = false)
    public Boolean blueInit() {
        return DevManager.getInstance().blueInit(getActivity(), getContext());
    }

    /**
     * scanAllBlue2NoFilter, scanAllBlue and scanAllBlue2Name each call the DevManager method of
     * the same name; only the last passes a name, and any filtering is decided there.
     */
    @JSMethod
    public void scanAllBlue2NoFilter(final JSCallback callback) {
        DevManager.getInstance().scanAllBlue2NoFilter(callback);
    }

    @JSMethod
    public void scanAllBlue(final JSCallback callback) {
        DevManager.getInstance().scanAllBlue(callback);
    }

    @JSMethod
    public void scanAllBlue2Name(String name, final JSCallback callback) {
        DevManager.getInstance().scanAllBlue2Name(name, callback);
    }


    /**
     * Synchronous like blueInit: the boolean goes straight back to JS instead of through a
     * callback.
     */
    @JSMethod(uiThread = false)
    public boolean isScanning() {
        return DevManager.getInstance().isScanning();
    }

    @JSMethod
    public void stopScanBlue() {
        DevManager.getInstance().stopScanBlue();
    }

    /**
     * Keeps callbackResult and callbackStatus apart and passes both to DevManager along with the
     * address and name.
     */
    @JSMethod
    public void connectBlueDevice(String blueAdress, String blueName, final JSCallback callbackResult, final JSCallback callbackStatus) {
        DevManager.getInstance().connectBlueDevice(blueAdress, blueName, callbackResult, callbackStatus);
    }

    public void disConnectBlueDevice(String blueAdress, String blueName) {
        DevManager.getInstance().disConnectBlueDevice(blueAdress, blueName);
    }

    /**
     * The one method that JS reaches under this name: Weex binds one method to a name and passes
     * null for a callback that the page leaves out, which takes the form without a callback.
     */
    @JSMethod
    public void disConnectBlueDevice(String blueAdress, String blueName, final JSCallback callback) {
        if (callback == null) {
            disConnectBlueDevice(blueAdress, blueName);
        } else {
            DevManager.getInstance().disConnectBlueDevice(blueAdress, blueName, callback);
        }
    }

    /**
     * Only registers the callback with DevManager; this method itself sends nothing back to JS.
     */
    @JSMethod
    public void setConnectDevListener(final JSCallback callback) {
        DevManager.getInstance().setConnectDevListener(callback);
    }

    @JSMethod
    public void notifyDisConnectBlueDevice(final JSCallback callback) {
        DevManager.getInstance().notifyDisConnectBlueDevice(callback);
    }

    //上面的数据是第一部分的JS调用原生方法
    @JSMethod(uiThread = false)
    public void getConnectList(final JSCallback callback) {
        DevManager.getInstance().getConnectList(callback);
    }

    /**
     * From here on, each device call names the device by address and name and runs on the JS
     * thread; answers arrive through callbacks, not return values.
     */
    @JSMethod(uiThread = false)
    public void scanApList(String blueAdress, String blueName, final JSCallback callback) {
        DevManager.getInstance().scanApList(blueAdress, blueName, callback);
    }

    @JSMethod(uiThread = false)
    public void connectWifi(String blueAdress, String blueName, String wifiName, final JSCallback callback) {
        DevManager.getInstance().connectWifi(blueAdress, blueName, wifiName, callback);
    }

    /**
     * blueJson goes to DevManager as raw text and is not parsed or checked here.
     */
    @JSMethod(uiThread = false)
    public void sendAppuserID(String blueAdress, String blueName, final String blueJson, final JSCallback callback) {
        DevManager.getInstance().sendAppuserID(blueAdress, blueName, blueJson, callback);
    }

    @JSMethod(uiThread = false)
    public void sendApiInfo(String blueAdress, String blueName, String token, String register, String banding, final JSCallback callback) {
        DevManager.getInstance().sendApiInfo(blueAdress, blueName, token, register, banding, callback);
    }

    @JSMethod(uiThread = false)
    public void acceptDeviceSN(String blueAdress, String blueName, final JSCallback callback) {
        DevManager.getInstance().acceptDeviceSN(blueAdress, blueName, callback);
    }

    @JSMethod(uiThread = false)
    public void acceptDeviceWifiStatus(String blueAdress, String blueName, final JSCallback callback) {
        DevManager.getInstance().acceptDeviceWifiStatus(blueAdress, blueName, callback);
    }

    @JSMethod(uiThread = false)
    public void acceptWifiMacAddress(String blueAdress, String blueName, final JSCallback callback) {
        DevManager.getInstance().acceptWifiMacAddress(blueAdress, blueName, callback);
    }

    @JSMethod(uiThread = false)
    public void acceptFWVeision(String blueAdress, String blueName, final JSCallback callback) {
        DevManager.getInstance().acceptFWVeision(blueAdress, blueName, callback);
    }

    @JSMethod(uiThread = false)
    public void receiveApiStatusInfo(String blueAdress, String blueName, final JSCallback callback) {
        DevManager.getInstance().receiveApiStatusInfo(blueAdress, blueName, callback);
    }

    @JSMethod(uiThread = false)
    public void receiveWifiPairingStatus(String blueAdress, String blueName, final JSCallback callback) {
        DevManager.getInstance().receiveWifiPairingStatus(blueAdress, blueName, callback);
    }

    @JSMethod(uiThread = false)
    public void receiveWifiModeStatus(String blueAdress, String blueName, final JSCallback callback) {
        DevManager.getInstance().receiveWifiModeStatus(blueAdress, blueName, callback);
    }

    /**
     * Takes four callbacks: resultCallBack plus one each for API, Wi-Fi pairing and Wi-Fi mode
     * notifications, named like the three receive methods above.
     */
    @JSMethod(uiThread = false)
    public void notifyMsg2Dev(String blueAdress, String blueName, final JSCallback resultCallBack, final JSCallback notifyApiCallback, final JSCallback notifyWifiPaiCallback, final JSCallback notifyWifiModeCallback) {
        DevManager.getInstance().notifyMsg2Dev(blueAdress, blueName, resultCallBack, notifyApiCallback, notifyWifiPaiCallback, notifyWifiModeCallback);
    }

    /**
     * Takes userID together with sendApiInfo's token, register and banding values in one call,
     * with a single callback.
     */
    @JSMethod(uiThread = false)
    public void sendMsg2Dev(String blueAdress, String blueName, String userID, String token, String register, String banding, final JSCallback sendCallback) {
        DevManager.getInstance().sendMsg2Dev(blueAdress, blueName, userID, token, register, banding, sendCallback);
    }

}
