/*
 * Mutable record of one Wi-Fi network plus the byte arrays used when packing it. Identity rests on
 * the SSID alone, so two entries with the same name compare equal and hash alike whatever their
 * password, BSSID or signal.
 */
package eeui.android.i4seasonBluemanager.blue.bluemanager.bean;

import java.util.Arrays;
import java.util.Objects;

public class WifiInfo {

    /**
     * 用于标记去第几段组包wifi信息
     */
    public int index = 0;
    /**
     * 组包长度
     */
    public int ssidLength = 0;
    /**
     * ssid  wifi名称
     */
    public String ssid;
    /**
     * 连接ssid 密码
     */
    public String password;

    public long userId;
    public long code;

    public int rssi;
    public byte[] bssid;
    /**
     * ssidLengthByte wifi 组包时的长度，需要4字节
     */
    public byte[] ssidLengthByte;
    /**
     * ssidByte wifi 组包时的名称
     */
    public byte[] ssidByte;

    public int secutiry = 0;
    public byte[] secutiryByte;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WifiInfo wifiInfo = (WifiInfo) o;
        // Only ssid is compared; Objects.equals treats two null SSIDs as equal, so a HashSet keeps
        // just one such entry.
        return Objects.equals(ssid, wifiInfo.ssid);
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals by hashing ssid only, giving 0 when it is null.
        return Objects.hashCode(ssid);
    }

    @Override
    public String toString() {
        // userId and code are not included.
        return "WifiInfo{" +
                "index=" + index +
                ", ssidLength=" + ssidLength +
                ", ssid='" + ssid + '\'' +
                ", ssidLengthByte=" + Arrays.toString(ssidLengthByte) +
                ", ssidByte=" + Arrays.toString(ssidByte) +
                ", bssid=" + Arrays.toString(bssid) +
                ", rssi=" + rssi +
                ", secutiry=" + secutiry +
                ", secutiryByte=" + Arrays.toString(secutiryByte) +
                ", password='" + password + '\'' +
                '}';
    }
}
