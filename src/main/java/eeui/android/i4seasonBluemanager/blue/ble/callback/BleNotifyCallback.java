/*
 * Hears, for a device of type T, whether enabling notifications succeeded or failed with a code,
 * then each changed characteristic.
 */
package eeui.android.i4seasonBluemanager.blue.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleNotifyCallback<T> {
    public abstract void onChanged(T device, BluetoothGattCharacteristic characteristic);

    public abstract void onNotifySuccess(T device);

    public abstract void onNotifyFailed(T device, int failedCode);
}
