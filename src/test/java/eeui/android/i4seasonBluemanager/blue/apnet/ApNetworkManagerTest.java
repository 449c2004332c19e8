/*
 * Exercises ApNetworkManager against a local ApWebServer on the JVM. Each test points AP_HOST at
 * the server and starts a request. It then waits for the request queue to drain while running
 * main-looper tasks, and checks both what the delegate heard and what the server recorded. The
 * server is preloaded with two access points and a serial number. Callbacks append their arguments
 * in order to heard, so assertions read code first, then value.
 */
package eeui.android.i4seasonBluemanager.blue.apnet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yanzhenjie.nohttp.rest.RequestQueue;

import eeui.android.i4seasonBluemanager.blue.apnet.bean.ApAcceptDeviceInfo;
import eeui.android.i4seasonBluemanager.blue.apnet.bean.ApScanWifiInfo;
import eeui.android.i4seasonBluemanager.blue.bluemanager.bean.ApiInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApWebServer;

@RunWith(RobolectricTestRunner.class)
public class ApNetworkManagerTest {

    /**
     * Two access points in this order; the scan test expects them back in the same order.
     */
    private final ApWebServer device = new ApWebServer().addAccessPoint("Home", "secret1").addAccessPoint("Cafe", "latte");
    private final ApNetworkManager ap = ApNetworkManager.getInstance();
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        device.sn = "SN42";
        // start returns the server's base URL, which becomes the address the manager calls.
        ApNetworkManager.AP_HOST = device.start();
        ap.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        device.stop();
        // AP_HOST is static, so it is put back for tests that don't start the server.
        ApNetworkManager.AP_HOST = "http://192.168.0.1";
    }

    /**
     * Idles the main looper, where answers are handled, and sleeps briefly until pendingCount
     * reaches zero; the last idle runs whatever the final response posted.
     */
    private void answered() throws InterruptedException {
        while (RequestQueue.pendingCount() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins "Home", for which the server holds "secret1".
     */
    private void connect(String password) throws Exception {
        ApScanWifiInfo.ApWifiInfo wifi = new ApScanWifiInfo.ApWifiInfo();
        wifi.SSID = "Home";
        wifi.password = password;
        ap.connectWifi2Ap(wifi, (code, ssid) -> { heard.add(code); heard.add(ssid); });
        answered();
    }

    @Test
    public void acceptDeviceInfoHearsTheDetails() throws Exception {
        ap.acceptDeviceInfo2Ap((code, info) -> { heard.add(code); heard.add(info); });
        answered();
        ApAcceptDeviceInfo info = (ApAcceptDeviceInfo) heard.get(1);
        assertEquals(0, heard.get(0));
        assertEquals("SN42", info.sn);
        assertEquals("1.0.0", info.version);
        assertEquals("AA:BB:CC:DD:EE:FF", info.wifi_mac);
        assertEquals(0, info.wifi_status);
    }

    @Test
    public void scanWifiHearsTheAccessPoints() throws Exception {
        ap.scanWifi2Ap((code, wifi) -> { heard.add(code); heard.add(wifi); });
        answered();
        List<ApScanWifiInfo.ApWifiInfo> list = ((ApScanWifiInfo) heard.get(1)).list;
        assertEquals(0, heard.get(0));
        assertEquals(2, list.size());
        assertEquals("Home", list.get(0).SSID);
        assertEquals("Cafe", list.get(1).SSID);
    }

    @Test
    public void connectWifiProvisionsTheDevice() throws Exception {
        connect("secret1");
        // Success is code 0 with the SSID, and the server records the password, wifiStatus 1 and
        // pairing.
        assertEquals(List.of(0, "Home"), heard);
        assertEquals("secret1", device.password);
        assertEquals(1, device.wifiStatus);
        assertTrue(device.pairing);
    }

    @Test
    public void wrongPasswordStatusReachesTheDelegate() throws Exception {
        connect("wrong");
        // A wrong password reaches the delegate as status 401, and the server's wifiStatus stays
        // 0.
        assertEquals(List.of(401, "Home"), heard);
        assertEquals(0, device.wifiStatus);
    }

    @Test
    public void sendUserIdAndApiInfoIsKeptByTheDevice() throws Exception {
        ApiInfo api = new ApiInfo();
        api.token = "tok";
        api.register = "https://r";
        api.banding = "https://b";
        ap.sendUserIdAndApiInfo2Ap("user7", api, (type, result) -> { heard.add(type); heard.add(result); });
        answered();
        // The delegate gets type 3, then result 0; the server keeps the user id and each API field
        // under its own name.
        assertEquals(List.of(3, 0), heard);
        assertEquals("user7", device.appInfo.get("userID"));
        assertEquals("tok", device.appInfo.get("token"));
        assertEquals("https://r", device.appInfo.get("register"));
        assertEquals("https://b", device.appInfo.get("banding"));
    }

    @Test
    public void unreachableDeviceGivesNonZeroCode() throws Exception {
        // Port 0 picks a free port, which is closed again when the try block ends, so connections
        // to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApNetworkManager.AP_HOST = "http://127.0.0.1:" + closed.getLocalPort();
        }
        ap.acceptDeviceInfo2Ap((code, info) -> { heard.add(code); heard.add(info); });
        answered();
        // Only a non-zero code and a null info are required; the exact code is left open.
        assertNotEquals(0, heard.get(0));
        assertNull(heard.get(1));
    }
}
