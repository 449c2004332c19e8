/*
 * Runs a script of calls against the plug-in's Weex module, its web bridge, ApNetworkManager and
 * BlueManager under Robolectric, and prints every line, return value and callback invocation.
 * run() prepares the activity, permissions, Bluetooth adapter and the local AP and token servers,
 * then points the plug-in's static host and URL fields at them before the entry's init. Each
 * script line goes to host() if it starts with "@", otherwise to call(). call() picks a method by
 * name and by how many arguments the script supplies, fills Context, ExtendWebView and interface
 * parameters itself, and converts the rest. After each successful line, settle() drains the main
 * looper and waits for queued HTTP requests, so asynchronous callbacks print before the next line
 * runs.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.eeui.framework.extend.base.WXModuleBase;
import app.eeui.framework.extend.bean.WebCallBean;
import app.eeui.framework.extend.view.ExtendWebView;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import eeui.android.i4seasonBluemanager.blue.apnet.ApNetworkManager;
import eeui.android.i4seasonBluemanager.blue.bluemanager.BlueManager;
import eeui.android.i4seasonBluemanager.entry.i4seasonBluemanagerEntry;
import eeui.android.i4seasonBluemanager.module.login.LoginManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ApWebServer;
import standin.BlePeripheral;
import standin.WxTokenServer;

/**
 * Plays the eeui app that hosts the plug-in, under Robolectric, and runs a script of JS calls:
 * mvn -q test -Dtest=HostExample -Dscript=example/provision.txt
 * A line is "method arg ..." on the Weex module, or "web.", "ap." or "blue." before a method of
 * the web bridge, ApNetworkManager or BlueManager. Callback and delegate parameters print what
 * they receive; "~" stands for one explicitly. Beans come from JSON (the same JSON gives the same
 * instance) and "$" is the last returned value. "@" lines play the host's other parts.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Used both to build beans from JSON arguments and to print results that are not strings,
     * numbers or booleans.
     */
    private final Gson gson = new Gson();
    /**
     * The key joins the class name and the raw JSON text, so the same text for the same type
     * returns the same instance on every later line.
     */
    private final Map<String, Object> beans = new HashMap<>();
    private Activity activity;
    private final Map<String, BlePeripheral> devices = new HashMap<>();
    private BlePeripheral device;
    private ApWebServer apServer;
    private WxTokenServer tokenServer;
    /**
     * Last value returned by a non-void call, substituted wherever a "$" argument appears; void
     * calls leave it unchanged.
     */
    private Object last;

    @Test
    public void run() throws Exception {
        // setup() takes the activity through its lifecycle to the resumed state; this activity is
        // the Context that filled() hands to every Context parameter.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted on the shadow application, so the plug-in's checks of these four permissions
        // succeed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // With the shadow adapter enabled, Ble.isBleEnable() returns true.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        apServer = new ApWebServer();
        // start() returns the server's host, and the static AP_HOST sends ApNetworkManager's
        // requests to the local server.
        ApNetworkManager.AP_HOST = apServer.start();
        tokenServer = new WxTokenServer("wx-example-app", "wx-example-secret");
        // The same id and secret are given to both the token server and LoginManager, so the two
        // sides agree.
        LoginManager.WX_APP_ID = "wx-example-app";
        LoginManager.WX_APP_SECRET = "wx-example-secret";
        LoginManager.WX_TOKEN_URL = tokenServer.tokenUrl();

        // init runs first; the module class and the web bridge class are then looked up under the
        // name i4seasonBluemanager.
        new i4seasonBluemanagerEntry().init(activity);
        // The module is built from its no-argument constructor, and its context is set by hand to
        // the activity.
        WXModuleBase module = (WXModuleBase) WXSDKEngine.getModuleClass("i4seasonBluemanager").getDeclaredConstructor().newInstance();
        module.mContext = activity;
        // The bridge is called with a null target, so call() accepts only its static methods.
        Class<?> web = WebCallBean.getClassData("i4seasonBluemanager");

        // The script path comes from -Dscript and defaults to example/provision.txt; the whole
        // file is read as UTF-8 before any line runs.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("script", "example/provision.txt")), StandardCharsets.UTF_8);
        for (String line : lines) {
            // The "#" test runs on the untrimmed line, so only a "#" in the first column marks a
            // comment; an indented one is run as a call.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Words split on whitespace, e.g. "ap.connectWifi home secret ~" gives name
            // "ap.connectWifi" and args [home, secret, ~]; a JSON argument therefore must contain
            // no spaces.
            String[] words = line.trim().split("\\s+");
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            String name = words[0];
            try {
                if (name.startsWith("@")) {
                    host(name, args);
                } else if (name.startsWith("web.")) {
                    // Each prefix is stripped by its length: 4 for "web.", 3 for "ap." and 5 for
                    // "blue.".
                    call(web, null, name.substring(4), args, false);
                } else if (name.startsWith("ap.")) {
                    call(ApNetworkManager.class, ApNetworkManager.getInstance(), name.substring(3), args, false);
                } else if (name.startsWith("blue.")) {
                    call(BlueManager.class, BlueManager.getInstance(), name.substring(5), args, false);
                } else {
                    // Only module calls are limited to methods annotated with @JSMethod.
                    call(module.getClass(), module, name, args, true);
                }
                // Inside the try block, so a line that throws skips settle and its pending work
                // drains after the next line.
                settle();
            } catch (Exception e) {
                // The error is printed and the script goes on; exceptions thrown inside the
                // invoked method arrive wrapped in InvocationTargetException.
                System.out.println("  ! " + e);
            }
        }
        // The servers are stopped only after the last line.
        apServer.stop();
        tokenServer.stop();
    }

    /** The host's parts: stand-ins, taps and answers from other apps. */
    private void host(String name, String[] args) throws Exception {
        // Unknown names throw, and run() prints the failure like any other.
        switch (name) {
            case "@device":
                // Takes two words; start() returns the peripheral, which becomes current and is
                // stored under the first word.
                device = new BlePeripheral(args[0], args[1]).start();
                devices.put(args[0], device);
                break;
            case "@ap":
                // Takes three words: the first two go to both the current device and the AP
                // server, and the third is parsed as an int.
                device.accessPoint(args[0], args[1], Integer.parseInt(args[2]));
                apServer.addAccessPoint(args[0], args[1]);
                break;
            case "@drop":
                // An unknown name returns null here and fails with a NullPointerException.
                devices.get(args[0]).dropOff();
                break;
            case "@wait":
                // Advances the main looper clock by the given milliseconds, running delayed work
                // such as Ble's scan-period stop or connect timeout.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(args[0])));
                break;
            case "@ok":
                // Clicks the positive button of the newest dialog; with no dialog shown, this
                // throws.
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            case "@wechat":
                // Installs a package with WeChat's package name, so package-manager lookups find
                // it.
                PackageInfo weChat = new PackageInfo();
                weChat.packageName = "com.tencent.mm";
                shadowOf(activity.getPackageManager()).installPackage(weChat);
                break;
            case "@wxanswer":
                // The code is added to the token server before the answer is handed over, so the
                // server already knows it when the answer is handled.
                tokenServer.addCode(args[0]);
                wxAnswer(new Intent().putExtra("errCode", 0).putExtra("code", args[0]).putExtra("state", ""));
                break;
            case "@wxcancel":
                // A cancel answer carries only errCode -2, with no code or state.
                wxAnswer(new Intent().putExtra("errCode", -2));
                break;
            case "@alipay":
                // Missing second and third words become empty strings, e.g. "@alipay A" passes
                // ("A", "", "").
                AuthTask.setNextResult(args[0], args.length > 1 ? args[1] : "", args.length > 2 ? args[2] : "");
                break;
            default:
                throw new IllegalArgumentException("unknown host line " + name);
        }
    }

    /** What the app's WXEntryActivity does with WeChat's answer. */
    private void wxAnswer(Intent answer) {
        // Builds the API for LoginManager's app id with signature checking off, and gives it
        // LoginManager as the handler for the answer.
        WXAPIFactory.createWXAPI(activity, LoginManager.WX_APP_ID, false).handleIntent(answer, LoginManager.getInstance());
    }

    /** Calls the method of that name as Weex's bridge does, converting the string arguments. */
    private void call(Class<?> type, Object target, String name, String[] words, boolean jsMethodsOnly) throws Exception {
        // A "~" anywhere on the line makes the overload with more parameters win, and it is then
        // dropped from the arguments.
        boolean more = Arrays.asList(words).contains("~");
        String[] args = Arrays.stream(words).filter(word -> !word.equals("~")).toArray(String[]::new);
        Method chosen = null;
        for (Method method : type.getMethods()) {
            // A method qualifies only if its count of parameters that are not filled in equals the
            // number of script arguments; static is required when there is no target.
            if (!method.getName().equals(name) || (jsMethodsOnly && !method.isAnnotationPresent(JSMethod.class))
                    || (target == null && !Modifier.isStatic(method.getModifiers()))
                    || Arrays.stream(method.getParameterTypes()).filter(p -> !filledIn(p)).count() != args.length) {
                continue;
            }
            // Without "~", a method replaces the choice when it has no more parameters, so the
            // fewest wins. With "~", only more parameters replace it, so e.g. f() loses to
            // f(Callback). Ties follow the unspecified order of getMethods().
            if (chosen == null || (method.getParameterCount() > chosen.getParameterCount()) == more) {
                chosen = method;
            }
        }
        if (chosen == null) {
            throw new NoSuchMethodException(name + " with " + args.length + " arguments");
        }
        Class<?>[] types = chosen.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            // Filled-in parameters take no script word; the others use the words in order. The
            // label is the parameter's reflected name, which is argN unless the class keeps
            // parameter names.
            values[i] = filledIn(types[i]) ? filled(types[i], chosen.getParameters()[i].getName()) : convert(types[i], args[next++]);
        }
        Object result = chosen.invoke(target, values);
        // Void methods neither print nor touch last; a non-void method returning null sets last to
        // null.
        if (chosen.getReturnType() != void.class) {
            last = result;
            System.out.println("  = " + show(result));
        }
    }

    /**
     * Every interface parameter, including collection interfaces such as List, is supplied by the
     * harness and can never come from the script.
     */
    private static boolean filledIn(Class<?> type) {
        return type.isInterface() || Context.class.isAssignableFrom(type) || type == ExtendWebView.class;
    }

    private Object filled(Class<?> type, String label) {
        if (Context.class.isAssignableFrom(type)) {
            return activity;
        }
        if (type == ExtendWebView.class) {
            return new ExtendWebView(activity);
        }
        // Each delegate call prints the label, method name and arguments, then returns null, which
        // suits only methods returning void or an object.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, values) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object's own methods are answered locally: equals by identity, hashCode 0, and
                // toString the label.
                return method.getName().equals("equals") ? proxy == values[0] : method.getName().equals("hashCode") ? 0 : label;
            }
            StringBuilder text = new StringBuilder("  <- " + label + " " + method.getName() + ":");
            // Reflection passes null instead of an empty array for methods without parameters.
            for (Object value : values == null ? new Object[0] : values) {
                text.append(' ').append(show(value));
            }
            System.out.println(text);
            return null;
        });
    }

    private Object convert(Class<?> type, String arg) {
        // Checked before the type, so "$" works for any parameter type, and a literal "$" string
        // can't be passed.
        if (arg.equals("$")) {
            return last;
        }
        if (type == String.class) {
            return arg;
        }
        // parseBoolean yields false for anything but "true", ignoring case.
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(arg);
        }
        if (type == int.class || type == Integer.class) {
            // A non-numeric word throws NumberFormatException, which is printed as that line's
            // failure.
            return Integer.parseInt(arg);
        }
        if (type == long.class || type == Long.class) {
            return Long.parseLong(arg);
        }
        // Any other type is parsed from JSON once and then reused from the cache.
        return beans.computeIfAbsent(type.getName() + arg, key -> gson.fromJson(arg, type));
    }

    private String show(Object value) {
        // Null and plain values print as text, and everything else prints as JSON.
        if (value == null || value instanceof CharSequence || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return gson.toJson(value);
    }

    /** Lets posted work and background HTTP finish, as the app's main loop would. */
    private void settle() throws InterruptedException {
        // The loop ends after four quiet rounds of idle plus a 50 ms sleep, about 200 ms in total.
        // A round that sees pending requests sets quiet to 0, the increment makes it 1, and three
        // more quiet rounds (about 150 ms) must follow.
        for (int quiet = 0; quiet < 4; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (RequestQueue.pendingCount() > 0) {
                quiet = 0;
            }
        }
        // Runs what the requests finishing during the last sleep posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
