/*
 * Each report carries the device, its signal strength and the raw bytes that
 * ScanRecord.parseFromBytes can split.
 */
package eeui.android.i4seasonBluemanager.blue.ble.callback;

/**
 * Hears each advertisement that a scan receives, on the main thread.
 */
public abstract class BleScanCallback<T> {
    public abstract void onLeScan(T device, int rssi, byte[] scanRecord);
}
