/*
 * Hears how one characteristic read on a device of type T ended: the characteristic read, or a
 * failure code.
 */
package eeui.android.i4seasonBluemanager.blue.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleReadCallback<T> {
    public abstract void onReadSuccess(T device, BluetoothGattCharacteristic characteristic);

    public abstract void onReadFailed(T device, int failedCode);
}
