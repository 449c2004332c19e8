/*
 * Only onConnectionChanged must be implemented; Ble calls onReady after successful service
 * discovery and onConnectFailed after the DISCONNECTED report, once retries are used up.
 */
package eeui.android.i4seasonBluemanager.blue.ble.callback;

/**
 * Hears one link's state changes (0 disconnected, 1 connecting, 2 connected), its readiness after
 * service discovery and a connect that failed after its retries.
 */
public abstract class BleConnectCallback<T> {
    public abstract void onConnectionChanged(T device);

    public void onReady(T device) {
    }

    public void onConnectFailed(T device, int errorCode) {
    }
}
