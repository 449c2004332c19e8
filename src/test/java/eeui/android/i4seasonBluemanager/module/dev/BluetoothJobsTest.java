/*
 * Runs the module's Bluetooth methods end to end on Robolectric against BlePeripheral objects: a
 * camera with two access points and an unrelated lamp, both advertising. setUp grants the scan,
 * connect and location permissions and switches the adapter on. It then registers and builds the
 * module the way the engine would, and requires blueInit to succeed. Time moves only when run
 * idles the main looper for a given span, so scan periods, retries and timeouts are tested by
 * advancing that clock. Rec callbacks record every answer, so each test checks the exact sequence
 * JS would receive. tearDown stops scanning and disconnects the camera so the shared singletons
 * start clean for the next test.
 */
package eeui.android.i4seasonBluemanager.module.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import eeui.android.i4seasonBluemanager.blue.ble.Ble;
import eeui.android.i4seasonBluemanager.blue.ble.callback.BleConnectCallback;
import eeui.android.i4seasonBluemanager.blue.ble.model.BleDevice;
import eeui.android.i4seasonBluemanager.blue.bluemanager.BlueConstants;
import eeui.android.i4seasonBluemanager.blue.bluemanager.BlueManager;
import eeui.android.i4seasonBluemanager.blue.bluemanager.bean.WifiInfo;
import eeui.android.i4seasonBluemanager.blue.bluemanager.callback.ScanWifiInfoDelegate;
import eeui.android.i4seasonBluemanager.entry.i4seasonBluemanagerEntry;
import eeui.android.i4seasonBluemanager.module.i4seasonBluemanagerAppModule;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BlePeripheral;

@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {

    /**
     * The camera's name contains the text the name filter searches for; the lamp's name does not,
     * so name scans can tell them apart.
     */
    private static final String CAM = "AA:BB:CC:00:00:01";
    private static final String LAMP = "AA:BB:CC:00:00:02";
    /**
     * A Wi-Fi request as JS sends it: SSID, password, user id and code. Tests derive failing
     * variants by swapping the password or the SSID.
     */
    private static final String WIFI_OK = "{\"ssid\":\"HomeNet\",\"password\":\"secret123\",\"userId\":7,\"code\":9}";

    private i4seasonBluemanagerAppModule module;
    private BlePeripheral cam;

    /**
     * Keeps values from both invoke forms, so a repeated or kept-alive answer shows up as an extra
     * entry instead of being hidden.
     */
    static class Rec implements JSCallback {
        final List<Object> values = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            values.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            values.add(data);
        }

        Object last() {
            return values.get(values.size() - 1);
        }
    }

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The adapter must be on, or blueInit fails and asks the user to enable Bluetooth, as the
        // first test shows.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new i4seasonBluemanagerEntry().init(activity);
        module = (i4seasonBluemanagerAppModule) WXSDKEngine.getModuleClass("i4seasonBluemanager").getDeclaredConstructor().newInstance();
        module.mContext = activity;
        // The camera offers HomeNet at -40 and Office at -70; scanApList is expected to return
        // these rssi values unchanged.
        cam = new BlePeripheral(CAM, "I4Season-Cam").accessPoint("HomeNet", "secret123", -40)
                .accessPoint("Office", "pw", -70).start();
        new BlePeripheral(LAMP, "Other-Lamp").start();
        assertTrue(module.blueInit());
    }

    @After
    public void tearDown() {
        // Disconnecting also runs when a test never connected; run(0) then drains posted work so
        // no late answer reaches the next test.
        module.stopScanBlue();
        module.disConnectBlueDevice(CAM, "I4Season-Cam");
        run(0);
    }

    /**
     * Advances the main looper's clock by the span and runs every task that falls due; run(0) runs
     * only what is already due.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Connects the camera with a status callback nobody reads and drains the queued work; the
     * returned Rec holds the connect result.
     */
    private Rec connect() {
        Rec result = new Rec();
        module.connectBlueDevice(CAM, "I4Season-Cam", result, new Rec());
        run(0);
        return result;
    }

    @Test
    public void blueInitAsksToSwitchBluetoothOnWhenOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter off, blueInit returns false and starts the ACTION_REQUEST_ENABLE screen
        // instead of scanning.
        assertFalse(module.blueInit());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(module.getActivity()).getNextStartedActivity().getAction());
    }

    @Test
    public void scansReportByAddressByNameOrEveryAdvertisementAndStopAfterThePeriod() {
        Rec all = new Rec();
        module.scanAllBlue(all);
        // Within 2.5 s scanAllBlue is expected to report each of the two devices once, and still
        // be scanning.
        run(2500);
        assertEquals(2, all.values.size());
        assertTrue(module.isScanning());
        // By 12.5 s in total the scan has ended on its own, without stopScanBlue.
        run(10000);
        assertFalse(module.isScanning());

        Rec named = new Rec();
        // The lowercase filter text still matches the camera's mixed-case name, so the name match
        // ignores case; the lamp is left out.
        module.scanAllBlue2Name("i4season", named);
        run(2500);
        assertEquals(1, named.values.size());
        assertTrue(named.last().toString().contains("\"blueAdress\":\"" + CAM + "\""));

        Rec none = new Rec();
        // "camera" is in neither name ("Cam" is shorter), so nothing is reported.
        module.scanAllBlue2Name("camera", none);
        run(2500);
        assertTrue(none.values.isEmpty());

        Rec every = new Rec();
        // Without a filter every advertisement is reported, not each device once: six reports from
        // the two devices in 2.5 s.
        module.scanAllBlue2NoFilter(every);
        run(2500);
        // Stopped by hand; the extra 2 s shows that no further reports arrive after the stop.
        module.stopScanBlue();
        run(2000);
        assertEquals(6, every.values.size());
        assertFalse(module.isScanning());
    }

    @Test
    public void connectReportsStatesListsTheDeviceAndDisconnects() throws Exception {
        Rec listener = new Rec();
        Rec status = new Rec();
        Rec result = new Rec();
        module.setConnectDevListener(listener);
        module.connectBlueDevice(CAM, "I4Season-Cam", result, status);
        run(0);
        // The result callback answers 0 once connected.
        assertEquals(Arrays.asList(0), result.values);
        // Status reports carry the BleDevice state: first 1 (connecting), last 2 (connected).
        assertTrue(status.values.get(0).toString().contains("connectionState=1"));
        assertTrue(status.last().toString().contains("connectionState=2"));
        // The connect listener hears true for each connection and false for each disconnect, so
        // its list records the whole history.
        assertEquals(Arrays.asList(true), listener.values);
        Rec list = new Rec();
        module.getConnectList(list);
        // A connected device is listed with its address, alias, rssi 0 and connect status 2.
        assertTrue(list.last().toString().contains("\"blueAdress\":\"" + CAM + "\",\"blueAlias\":\"I4Season-Cam\",\"blueRssi\":0,\"blueConnectStatus\":2"));

        Rec down = new Rec();
        module.disConnectBlueDevice(CAM, "I4Season-Cam", down);
        run(0);
        assertEquals(Arrays.asList(0), down.values);
        assertEquals(false, listener.last());
        module.getConnectList(list);
        // After disconnecting, the list is an empty JSON array.
        assertEquals("{\"bleJsonBeans\":[]}", list.last());

        // Weex binds one method to a JS name and passes null for a callback that the page leaves out.
        Method[] exported = Arrays.stream(module.getClass().getMethods()).filter(method -> method.getName()
                .equals("disConnectBlueDevice") && method.isAnnotationPresent(JSMethod.class)).toArray(Method[]::new);
        // Only the three-argument disConnectBlueDevice is exported, so a page that omits the
        // callback reaches it with null and must still disconnect.
        assertEquals(1, exported.length);
        connect();
        exported[0].invoke(module, CAM, "I4Season-Cam", null);
        run(0);
        // The second true, false pair shows the null-callback disconnect ran and was reported.
        assertEquals(Arrays.asList(true, false, true, false), listener.values);
    }

    @Test
    public void droppedDeviceIsReportedOfflineAndLeavesTheList() {
        Rec offline = new Rec();
        // The offline callback is registered before connecting, so a drop after the connection is
        // heard.
        module.notifyDisConnectBlueDevice(offline);
        connect();
        // dropOff ends the link from the device side; the offline callback gets status 0 and the
        // device leaves the list.
        cam.dropOff();
        run(0);
        assertTrue(offline.last().toString().contains("\"blueConnectStatus\":0"));
        Rec list = new Rec();
        module.getConnectList(list);
        assertEquals("{\"bleJsonBeans\":[]}", list.last());
    }

    @Test
    public void scanApListThenConnectWifiProvisionsTheDevice() {
        connect();
        Rec aps = new Rec();
        module.scanApList(CAM, "I4Season-Cam", aps);
        run(0);
        // Each access point is a separate answer with an empty password and zero userId and code;
        // only ssid and rssi come from the device.
        assertEquals(Arrays.asList("{\"ssid\":\"HomeNet\",\"password\":\"\",\"rssi\":-40,\"userId\":0,\"code\":0}",
                "{\"ssid\":\"Office\",\"password\":\"\",\"rssi\":-70,\"userId\":0,\"code\":0}"), aps.values);

        Rec wifi = new Rec();
        module.connectWifi(CAM, "I4Season-Cam", WIFI_OK, wifi);
        run(0);
        // wifiState 1 with errorCode 0 means joined, and the camera records the SSID it joined.
        assertEquals(Arrays.asList("{\"wifiState\":1,\"errorCode\":0}"), wifi.values);
        assertEquals("HomeNet", cam.joinedSsid);

        Rec wrong = new Rec();
        module.connectWifi(CAM, "I4Season-Cam", WIFI_OK.replace("secret123", "nope"), wrong);
        run(0);
        // A wrong password gives wifiState 0 with errorCode 2.
        assertEquals(Arrays.asList("{\"wifiState\":0,\"errorCode\":2}"), wrong.values);

        Rec unknown = new Rec();
        module.connectWifi(CAM, "I4Season-Cam", WIFI_OK.replace("HomeNet", "Elsewhere"), unknown);
        // An SSID missing from the last scan answers false before any run, so the check happens
        // before anything is sent to the device.
        assertEquals(Arrays.asList(false), unknown.values);
    }

    @Test
    public void readsReportSnWifiStatusMacAndFirmware() {
        connect();
        Rec sn = new Rec();
        Rec wifi = new Rec();
        Rec mac = new Rec();
        Rec fw = new Rec();
        module.acceptDeviceSN(CAM, "I4Season-Cam", sn);
        run(0);
        module.acceptDeviceWifiStatus(CAM, "I4Season-Cam", wifi);
        run(0);
        module.acceptWifiMacAddress(CAM, "I4Season-Cam", mac);
        run(0);
        module.acceptFWVeision(CAM, "I4Season-Cam", fw);
        run(0);
        // Each read answers on its own callback: the serial as text, Wi-Fi status as JSON, the MAC
        // as space-separated hex pairs and the firmware version as text.
        assertEquals(Arrays.asList("SN0001"), sn.values);
        assertEquals(Arrays.asList("{\"pairing\":false,\"wifi_status\":0,\"errorCode\":0}"), wifi.values);
        assertEquals(Arrays.asList("11 22 33 44 55 66"), mac.values);
        assertEquals(Arrays.asList("1.0.0"), fw.values);
    }

    @Test
    public void sendsUserIdAndApiUrlsAndHearsStatusNotifications() {
        connect();
        Rec result = new Rec();
        Rec api = new Rec();
        Rec pairing = new Rec();
        Rec mode = new Rec();
        // notifyMsg2Dev answers true once its listeners are set; api, pairing and mode then hear
        // notifications caused by later steps.
        module.notifyMsg2Dev(CAM, "I4Season-Cam", result, api, pairing, mode);
        run(0);
        assertEquals(Arrays.asList(true), result.values);
        module.scanApList(CAM, "I4Season-Cam", new Rec());
        run(0);
        module.connectWifi(CAM, "I4Season-Cam", WIFI_OK, new Rec());
        run(0);
        // Joining Wi-Fi produces one pairing notification, pairing true, and one mode
        // notification, status 1.
        assertEquals(Arrays.asList("{\"pairing\":true,\"errorCode\":0}"), pairing.values);
        assertEquals(Arrays.asList("{\"wifiModeStatus\":1,\"errorCode\":0}"), mode.values);

        Rec sent = new Rec();
        // sendMsg2Dev writes the user id and the three URLs in token, register, banding order; the
        // device then notifies resultStatus 1 on the api listener.
        module.sendMsg2Dev(CAM, "I4Season-Cam", "user-42", "http://t", "http://r", "http://b", sent);
        run(0);
        assertEquals(Arrays.asList(true), sent.values);
        assertEquals("user-42", cam.userId);
        assertEquals(Arrays.asList("http://t", "http://r", "http://b"), Arrays.asList(cam.apiUrls));
        assertEquals(Arrays.asList("{\"resultStatus\":1,\"errorCode\":0}"), api.values);
    }

    @Test
    public void sendAppuserIdAndSendApiInfoWriteToTheDevice() {
        connect();
        Rec user = new Rec();
        Rec api = new Rec();
        module.sendAppuserID(CAM, "I4Season-Cam", "user-7", user);
        run(0);
        module.sendApiInfo(CAM, "I4Season-Cam", "http://token", "http://register", "http://banding", api);
        run(0);
        // Each write answers true, and the URLs keep their order, banding third.
        assertEquals(Arrays.asList(true), user.values);
        assertEquals(Arrays.asList(true), api.values);
        assertEquals("user-7", cam.userId);
        assertEquals("http://banding", cam.apiUrls[2]);
    }

    @Test
    public void statusListenersReportNotificationsAndIgnoreEmptyOnes() {
        connect();
        Rec api = new Rec();
        Rec pairing = new Rec();
        Rec mode = new Rec();
        module.receiveApiStatusInfo(CAM, "I4Season-Cam", api);
        run(0);
        module.receiveWifiPairingStatus(CAM, "I4Season-Cam", pairing);
        run(0);
        module.receiveWifiModeStatus(CAM, "I4Season-Cam", mode);
        run(0);
        // An empty notification produces no answer; only the one-byte 0 reaches api as
        // resultStatus 0.
        cam.notify(BlueConstants.receiveApiResultCharacteristicUUID);
        cam.notify(BlueConstants.receiveApiResultCharacteristicUUID, (byte) 0);
        // Byte 2 is expected to report pairing false.
        cam.notify(BlueConstants.receiveWifiPairingCharacteristicUUID, (byte) 2);
        // 0x81 as a signed byte is -127, and that is the wifiModeStatus reported; the byte is not
        // read as unsigned 129.
        cam.notify(BlueConstants.receiveWifiModeCharacteristicUUID, (byte) 0x81);
        run(0);
        assertEquals(Arrays.asList("{\"resultStatus\":0,\"errorCode\":0}"), api.values);
        assertEquals(Arrays.asList("{\"pairing\":false,\"errorCode\":0}"), pairing.values);
        assertEquals(Arrays.asList("{\"wifiModeStatus\":-127,\"errorCode\":0}"), mode.values);
    }

    @Test
    public void commandsToAnUnconnectedDeviceFailWith2009() {
        Rec sn = new Rec();
        Rec aps = new Rec();
        Rec user = new Rec();
        Rec api = new Rec();
        Rec wifi = new Rec();
        // Without a connection each command answers at once, before any run, and each answer type
        // shows failure its own way. Reads give empty text, writes give false, and status calls
        // give code 2009 inside their JSON.
        module.acceptDeviceSN(CAM, "I4Season-Cam", sn);
        module.scanApList(CAM, "I4Season-Cam", aps);
        module.sendAppuserID(CAM, "I4Season-Cam", "u", user);
        module.receiveApiStatusInfo(CAM, "I4Season-Cam", api);
        module.acceptDeviceWifiStatus(CAM, "I4Season-Cam", wifi);
        assertEquals(Arrays.asList(""), sn.values);
        assertEquals(Arrays.asList(""), aps.values);
        assertEquals(Arrays.asList(false), user.values);
        assertEquals(Arrays.asList("{\"resultStatus\":2009,\"errorCode\":2009}"), api.values);
        assertEquals(Arrays.asList("{\"pairing\":false,\"wifi_status\":0,\"errorCode\":2009}"), wifi.values);

        // A native caller whose device is gone passes null.
        Rec none = new Rec();
        BlueManager blue = BlueManager.getInstance();
        // The native BlueManager calls with a null device report 2009 for Wi-Fi and user id, and
        // scanWifiInfoFaild for the scan.
        blue.connectWifi(null, blue.convertWifiInfo2Ssid("HomeNet", "pw"), (info, errorCode, state) -> none.invoke(errorCode));
        blue.sendAppuserID(null, "u", (type, errorCode) -> none.invoke(errorCode));
        blue.scanApList(null, new ScanWifiInfoDelegate() {
            @Override
            public void scanWifiInfoFaild() {
                none.invoke("failed");
            }

            @Override
            public void scanWifiInfoNotice(List<WifiInfo> results, WifiInfo scanResult) {
            }
        });
        assertEquals(Arrays.asList(2009, 2009, "failed"), none.values);
    }

    @Test
    public void refusedReadsAndNotificationsAreRetriedThenReported() {
        // The camera refuses reads and notification setup; each call still answers exactly once,
        // carrying errorCode 257.
        cam.refuseReads = true;
        cam.refuseNotifications = true;
        connect();
        Rec wifi = new Rec();
        Rec pairing = new Rec();
        module.acceptDeviceWifiStatus(CAM, "I4Season-Cam", wifi);
        module.receiveWifiPairingStatus(CAM, "I4Season-Cam", pairing);
        run(0);
        assertEquals(Arrays.asList("{\"pairing\":false,\"wifi_status\":0,\"errorCode\":257}"), wifi.values);
        assertEquals(Arrays.asList("{\"pairing\":false,\"errorCode\":257}"), pairing.values);
    }

    @Test
    public void connectToAnAbsentDeviceFailsAfterTheRetries() {
        Rec result = new Rec();
        // An address nobody advertises: there is no answer within 35 s, then 2011 by 40 s, so the
        // retries and timeout together end between those times.
        module.connectBlueDevice("AA:BB:CC:00:00:09", "Gone", result, new Rec());
        run(35000);
        assertTrue(result.values.isEmpty());
        run(5000);
        assertEquals(Arrays.asList(2011), result.values);
    }

    @Test
    public void blueManagerScanPeriodSettingAndHandTypedSsid() {
        // The scan period becomes 3000 ms, so a scan has ended after 3 s; the second value is not
        // checked here.
        BlueManager.getInstance().initWithParameter(module.getContext(), 3000L, 10000L);
        module.scanAllBlue(new Rec());
        run(3000);
        assertFalse(module.isScanning());

        Rec wifi = new Rec();
        BleDevice device = new BleDevice(CAM, "I4Season-Cam");
        // Connects directly through Ble with a no-op callback, bypassing the module, so
        // BlueManager is handed the same BleDevice instance that holds the connection state.
        Ble.getInstance().connect(device, new BleConnectCallback<BleDevice>() {
            @Override
            public void onConnectionChanged(BleDevice device) {
            }
        });
        run(0);
        // The request is built from SSID and password alone; Office is in the camera's list, so
        // the join answers errorCode 0 with state 1.
        BlueManager.getInstance().connectWifi(device,
                BlueManager.getInstance().convertWifiInfo2Ssid("Office", "pw"),
                (wifiInfo, errorCode, wifiState) -> wifi.invoke(errorCode + "/" + wifiState));
        run(0);
        assertEquals(Arrays.asList("0/1"), wifi.values);
        assertEquals("Office", cam.joinedSsid);

        // A new access point with a non-ASCII SSID is joined, checking that the name reaches the
        // device unchanged.
        cam.accessPoint("Caf\u00e9", "pw2", -50);
        BlueManager.getInstance().connectWifi(device, BlueManager.getInstance().convertWifiInfo2Ssid("Caf\u00e9", "pw2"),
                (wifiInfo, errorCode, wifiState) -> wifi.invoke(errorCode + "/" + wifiState));
        run(0);
        assertEquals("Caf\u00e9", cam.joinedSsid);
    }
}
