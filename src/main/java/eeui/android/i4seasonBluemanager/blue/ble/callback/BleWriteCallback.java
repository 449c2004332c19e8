/*
 * Hears how one characteristic write on a device of type T ended: the characteristic written, or a
 * failure code.
 */
package eeui.android.i4seasonBluemanager.blue.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleWriteCallback<T> {
    public abstract void onWriteSuccess(T device, BluetoothGattCharacteristic characteristic);

    public abstract void onWriteFailed(T device, int failedCode);
}
