/*
 * Wraps android.bluetooth LE in a singleton. It runs a legacy LeScanCallback scan that ends after
 * the options' scan period, and keeps a map of Link objects, each the BluetoothGattCallback of one
 * GATT connection. Framework events may arrive off the main thread and are posted to a main-looper
 * Handler, so links and the per-UUID callback maps change only there. create() must run before
 * connect, because it stores the context connectGatt uses. Reads, writes and notification setups
 * park their callback under the characteristic UUID until the matching GATT event takes it out.
 */
package eeui.android.i4seasonBluemanager.blue.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import eeui.android.i4seasonBluemanager.blue.ble.callback.BleConnectCallback;
import eeui.android.i4seasonBluemanager.blue.ble.callback.BleNotifyCallback;
import eeui.android.i4seasonBluemanager.blue.ble.callback.BleReadCallback;
import eeui.android.i4seasonBluemanager.blue.ble.callback.BleScanCallback;
import eeui.android.i4seasonBluemanager.blue.ble.callback.BleWriteCallback;
import eeui.android.i4seasonBluemanager.blue.ble.model.BleDevice;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth LE over android.bluetooth: scans, keeps one GATT link per device address and runs
 * reads, writes and notifications on those links. Every callback is delivered on the main thread.
 */
public class Ble {

    /**
     * Request code for turnOnBlueTooth; the user's answer comes back to the activity's
     * onActivityResult with this code.
     */
    public static final int REQUEST_ENABLE_BT = 1;
    /** create() failed: the phone has no Bluetooth adapter. */
    public static final int BLE_NOT_SUPPORTED = 2005;
    /** connect() gave up: no connection within the connect timeout. */
    public static final int CONNECT_TIMEOUT = 2011;
    /** connect() refused: the maximum number of links is reached. */
    public static final int MAX_CONNECT_REACHED = 2012;

    /**
     * enableNotifyByUuid writes this descriptor; a characteristic without it fails at once.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Static and read on every use, so setters called after create() still affect the next scan or
     * connect.
     */
    private static final Options options = new Options();
    private static final Ble instance = new Ble();

    /**
     * Every posted event, the scan-period stop and every connect timeout run on this main-looper
     * handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most one link per address; connect replaces an existing link, and end removes a link only
     * while it is still the one mapped.
     */
    private final Map<String, Link> links = new HashMap<>();
    /**
     * Cleared at each startScan and consulted only when ignoreRepeat is on.
     */
    private final Set<String> scannedAddresses = new HashSet<>();
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the pending automatic stop.
     */
    private final Runnable scanPeriodEnd = this::stopScan;
    /**
     * Non-null exactly while a scan is registered; isScanning reads it.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * Application context from create(); null until create() has run.
     */
    private Context context;

    public interface InitCallback {
        void success();

        void failed(int failedCode);
    }

    public static Options options() {
        return options;
    }

    public static Ble getInstance() {
        return instance;
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Stores the context even when there is no adapter, then reports to the callback
     * synchronously.
     */
    private void init(Context context, InitCallback callback) {
        this.context = context.getApplicationContext();
        if (adapter() == null) {
            callback.failed(BLE_NOT_SUPPORTED);
        } else {
            callback.success();
        }
    }

    public boolean isBleEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Asks the user to switch Bluetooth on. */
    public void turnOnBlueTooth(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    /** Starts a scan that stops itself after the scan period; a running scan is stopped first. */
    public void startScan(final BleScanCallback<BleDevice> callback) {
        // Stopping first cancels the old timer and unregisters the old callback, so only one scan
        // is ever registered.
        stopScan();
        scannedAddresses.clear();
        // Each result is posted; with ignoreRepeat, a second advertisement from the same address
        // is dropped until the next startScan.
        leScanCallback = (device, rssi, scanRecord) -> handler.post(() -> {
            if (options.ignoreRepeat && !scannedAddresses.add(device.getAddress())) {
                return;
            }
            BleDevice bleDevice = new BleDevice(device.getAddress(), device.getName());
            // getAlias exists only from API 30 (R), so older phones never get an alias.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && device.getAlias() != null) {
                bleDevice.setBleAlias(device.getAlias());
            }
            callback.onLeScan(bleDevice, rssi, scanRecord);
        });
        // Needs an adapter; create() reports BLE_NOT_SUPPORTED when there is none.
        adapter().startLeScan(leScanCallback);
        // The scan stops itself after scanPeriod, 12000 ms by default, unless stopScan or a new
        // startScan cancels the timer.
        handler.postDelayed(scanPeriodEnd, options.scanPeriod);
    }

    public boolean isScanning() {
        return leScanCallback != null;
    }

    public void stopScan() {
        handler.removeCallbacks(scanPeriodEnd);
        if (leScanCallback != null) {
            adapter().stopLeScan(leScanCallback);
            leScanCallback = null;
        }
    }

    /** Opens a link to the device; an earlier link to the same address is ended first. */
    public void connect(BleDevice device, BleConnectCallback<BleDevice> callback) {
        // Ending the old link reports DISCONNECTED to the old link's callback before the new link
        // reports CONNECTING.
        Link old = links.get(device.getBleAddress());
        if (old != null) {
            old.end();
        }
        // Checked after the old link is removed, so with the default of 7 a reconnect to one of 7
        // linked addresses passes, while an eighth address fails with MAX_CONNECT_REACHED.
        if (links.size() >= options.maxConnectNum) {
            callback.onConnectFailed(device, MAX_CONNECT_REACHED);
            return;
        }
        Link link = new Link(device, callback);
        // Stored before open() so that onConnectionStateChange's identity check recognises this
        // link.
        links.put(device.getBleAddress(), link);
        link.open();
    }

    public void disconnect(BleDevice device) {
        disconnect(device, null);
    }

    /** Ends the device's link; the callback hears the state once the link is down. */
    public void disconnect(BleDevice device, BleConnectCallback<BleDevice> callback) {
        // With no link, the callback hears at once and the device's state is left unchanged.
        Link link = links.get(device.getBleAddress());
        if (link == null) {
            if (callback != null) {
                callback.onConnectionChanged(device);
            }
            return;
        }
        // Only the latest disconnect callback is kept; setState fires it on DISCONNECTED and then
        // clears it.
        link.disconnectCallback = callback;
        // A connected link ends when the framework reports STATE_DISCONNECTED. A link still
        // connecting is closed right away.
        if (link.device.getConnectionState() == BleDevice.CONNECTED) {
            link.device.setConnectionState(BleDevice.DISCONNECTING);
            link.gatt.disconnect();
        } else {
            link.end();
        }
    }

    public void readByUuid(BleDevice device, UUID serviceUuid, UUID characteristicUuid, BleReadCallback<BleDevice> callback) {
        Link link = links.get(device.getBleAddress());
        // Null when there is no link, the link is not CONNECTED, or the service or characteristic
        // is missing; the read then fails with GATT_FAILURE.
        BluetoothGattCharacteristic characteristic = characteristic(link, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            callback.onReadFailed(device, BluetoothGatt.GATT_FAILURE);
            return;
        }
        // Stored before the request so a fast answer finds it; a second read of the same UUID
        // before the answer replaces the first callback.
        link.reads.put(characteristicUuid, callback);
        // False means the request was not sent; removing the callback makes a stray later answer
        // be ignored.
        if (!link.gatt.readCharacteristic(characteristic)) {
            link.reads.remove(characteristicUuid);
            callback.onReadFailed(link.device, BluetoothGatt.GATT_FAILURE);
        }
    }

    public void writeByUuid(BleDevice device, byte[] data, UUID serviceUuid, UUID characteristicUuid, BleWriteCallback<BleDevice> callback) {
        Link link = links.get(device.getBleAddress());
        BluetoothGattCharacteristic characteristic = characteristic(link, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            callback.onWriteFailed(device, BluetoothGatt.GATT_FAILURE);
            return;
        }
        link.writes.put(characteristicUuid, callback);
        // The request sends the characteristic's stored value, so the data is set first.
        characteristic.setValue(data);
        if (!link.gatt.writeCharacteristic(characteristic)) {
            link.writes.remove(characteristicUuid);
            callback.onWriteFailed(link.device, BluetoothGatt.GATT_FAILURE);
        }
    }

    /**
     * Switches the characteristic's notifications on or off: locally, then through its client
     * configuration descriptor (0x2902). While on, each change reaches the callback's onChanged.
     */
    public void enableNotifyByUuid(BleDevice device, boolean enable, UUID serviceUuid, UUID characteristicUuid, BleNotifyCallback<BleDevice> callback) {
        Link link = links.get(device.getBleAddress());
        BluetoothGattCharacteristic characteristic = characteristic(link, serviceUuid, characteristicUuid);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CONFIG);
        // setCharacteristicNotification only changes local delivery and runs only when the
        // descriptor exists; its failure is reported at once.
        if (descriptor == null || !link.gatt.setCharacteristicNotification(characteristic, enable)) {
            callback.onNotifyFailed(device, BluetoothGatt.GATT_FAILURE);
            return;
        }
        // The setup callback waits for onDescriptorWrite. The listener is registered before the
        // write, so changes arriving right after are delivered, and it is removed again if the
        // write fails now or later.
        link.notifySetups.put(characteristicUuid, callback);
        if (enable) {
            link.listeners.put(characteristicUuid, callback);
        } else {
            link.listeners.remove(characteristicUuid);
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        if (!link.gatt.writeDescriptor(descriptor)) {
            link.notifySetups.remove(characteristicUuid);
            link.listeners.remove(characteristicUuid);
            callback.onNotifyFailed(link.device, BluetoothGatt.GATT_FAILURE);
        }
    }

    private static BluetoothGattCharacteristic characteristic(Link link, UUID serviceUuid, UUID characteristicUuid) {
        // Requires CONNECTED; before services are discovered, getService can return null, which
        // fails the operation.
        if (link == null || link.device.getConnectionState() != BleDevice.CONNECTED) {
            return null;
        }
        BluetoothGattService service = link.gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    /** One GATT link; the framework's callbacks are moved onto the main thread. */
    private class Link extends BluetoothGattCallback {
        /**
         * The BleDevice passed to connect; its connection state is updated in place.
         */
        final BleDevice device;
        final BleConnectCallback<BleDevice> callback;
        /**
         * Pending reads, writes and notify setups, one callback per characteristic UUID; listeners
         * stay until notifications are turned off.
         */
        final Map<UUID, BleReadCallback<BleDevice>> reads = new HashMap<>();
        final Map<UUID, BleWriteCallback<BleDevice>> writes = new HashMap<>();
        final Map<UUID, BleNotifyCallback<BleDevice>> notifySetups = new HashMap<>();
        final Map<UUID, BleNotifyCallback<BleDevice>> listeners = new HashMap<>();
        /**
         * One instance per link, so removeCallbacks cancels it; it fires failed(CONNECT_TIMEOUT),
         * which may retry.
         */
        final Runnable timeout = () -> failed(CONNECT_TIMEOUT);
        BleConnectCallback<BleDevice> disconnectCallback;
        /**
         * Replaced on every attempt; earlier ones are closed in failed().
         */
        BluetoothGatt gatt;
        /**
         * Counts attempts across the whole link and is never reset. The default 3 allows 4
         * attempts, so with the 10 s timeout, onConnectFailed can come about 40 s after connect.
         */
        int retries;

        Link(BleDevice device, BleConnectCallback<BleDevice> callback) {
            this.device = device;
            this.callback = callback;
        }

        void open() {
            // On a retry the state is already CONNECTING, so the callback is not told again.
            setState(BleDevice.CONNECTING);
            BluetoothDevice remote = adapter().getRemoteDevice(device.getBleAddress());
            gatt = remote.connectGatt(context, options.autoConnect, this);
            // Each attempt posts its own timeout; a successful connection or failed() removes it.
            handler.postDelayed(timeout, options.connectTimeout);
        }

        /** A connect attempt failed: try again while retries are left, else report it. */
        void failed(int errorCode) {
            if (retries < options.connectFailedRetryCount) {
                // The timeout is removed and the old connection closed before reopening, so an
                // attempt never has two timers or two open connections.
                handler.removeCallbacks(timeout);
                gatt.close();
                retries++;
                BleLog.e("Ble", "connect retry " + retries + " after " + errorCode + ": " + device.getBleAddress());
                open();
                return;
            }
            // end() runs first, so the callback sees DISCONNECTED before onConnectFailed.
            end();
            callback.onConnectFailed(device, errorCode);
        }

        /** The link is down for good. */
        void end() {
            // remove(key, this) leaves the map alone when a newer link already holds the address.
            handler.removeCallbacks(timeout);
            links.remove(device.getBleAddress(), this);
            gatt.close();
            setState(BleDevice.DISCONNECTED);
        }

        void setState(int state) {
            // The connect callback hears only real changes; the disconnect callback hears
            // DISCONNECTED even if the state was already DISCONNECTED.
            if (device.getConnectionState() != state) {
                device.setConnectionState(state);
                callback.onConnectionChanged(device);
            }
            if (state == BleDevice.DISCONNECTED && disconnectCallback != null) {
                disconnectCallback.onConnectionChanged(device);
                disconnectCallback = null;
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                // Events from a link that was replaced or ended are dropped.
                if (links.get(device.getBleAddress()) != this) {
                    return;
                }
                // A connected report with a non-success status matches neither branch; the timeout
                // then decides the attempt.
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    handler.removeCallbacks(timeout);
                    setState(BleDevice.CONNECTED);
                    // If discovery cannot start, the attempt counts as failed; a retry reports
                    // CONNECTING again.
                    if (!gatt.discoverServices()) {
                        failed(BluetoothGatt.GATT_FAILURE);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (device.getConnectionState() == BleDevice.CONNECTING) {
                        // A drop while connecting counts as a failed attempt; a success status is
                        // replaced by GATT_FAILURE so a nonzero code is reported.
                        failed(status == BluetoothGatt.GATT_SUCCESS ? BluetoothGatt.GATT_FAILURE : status);
                    } else {
                        // Any other drop, requested or remote, ends the link.
                        end();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                // A failed discovery goes through failed() and may retry the whole connection.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onReady(device);
                } else {
                    failed(status);
                }
            });
        }

        /**
         * From API 33 the framework calls this overload and its inherited default would call the
         * older one; overriding both handles each answer once.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            read(characteristic, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            read(characteristic, characteristic.getValue(), status);
        }

        private void read(BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            handler.post(() -> {
                // Taken out of the map, so each answer completes at most one callback and answers
                // no one waits for are dropped.
                BleReadCallback<BleDevice> read = reads.remove(characteristic.getUuid());
                if (read == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // The value is set on the characteristic so the callback can read it with
                    // getValue on every API level.
                    characteristic.setValue(value);
                    read.onReadSuccess(device, characteristic);
                } else {
                    read.onReadFailed(device, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                BleWriteCallback<BleDevice> write = writes.remove(characteristic.getUuid());
                if (write == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    write.onWriteSuccess(device, characteristic);
                } else {
                    write.onWriteFailed(device, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                // The setup is keyed by the UUID of the descriptor's characteristic, matching the
                // key enableNotifyByUuid used.
                UUID uuid = descriptor.getCharacteristic().getUuid();
                BleNotifyCallback<BleDevice> setup = notifySetups.remove(uuid);
                if (setup == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    setup.onNotifySuccess(device);
                } else {
                    // A failed descriptor write also stops delivery to the listener registered in
                    // advance.
                    listeners.remove(uuid);
                    setup.onNotifyFailed(device, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            changed(characteristic, characteristic.getValue());
        }

        private void changed(BluetoothGattCharacteristic characteristic, byte[] value) {
            handler.post(() -> {
                // Uses get, not remove, so one listener hears every change until notifications are
                // turned off.
                BleNotifyCallback<BleDevice> listener = listeners.get(characteristic.getUuid());
                if (listener != null) {
                    characteristic.setValue(value);
                    listener.onChanged(device, characteristic);
                }
            });
        }
    }

    /** Ble's settings; the setters chain and create() sets Ble up with them. */
    public static class Options {
        /**
         * Defaults apply until the setters change them: retries 3, connect timeout 10000 ms per
         * attempt, scan period 12000 ms, at most 7 links.
         */
        boolean logBleEnable = true;
        boolean throwBleException = true;
        String logTAG = "Ble";
        boolean autoConnect = false;
        boolean ignoreRepeat = false;
        int connectFailedRetryCount = 3;
        long connectTimeout = 10 * 1000L;
        long scanPeriod = 12 * 1000L;
        int maxConnectNum = 7;
        UUID uuidService;
        UUID uuidWriteCha;
        UUID uuidNotifyCha;

        public Options setLogBleEnable(boolean logBleEnable) {
            this.logBleEnable = logBleEnable;
            return this;
        }

        public Options setThrowBleException(boolean throwBleException) {
            this.throwBleException = throwBleException;
            return this;
        }

        public Options setLogTAG(String logTAG) {
            this.logTAG = logTAG;
            return this;
        }

        public Options setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public Options setIgnoreRepeat(boolean ignoreRepeat) {
            this.ignoreRepeat = ignoreRepeat;
            return this;
        }

        public Options setConnectFailedRetryCount(int connectFailedRetryCount) {
            this.connectFailedRetryCount = connectFailedRetryCount;
            return this;
        }

        public Options setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Options setScanPeriod(long scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

        public Options setMaxConnectNum(int maxConnectNum) {
            this.maxConnectNum = maxConnectNum;
            return this;
        }

        public Options setUuidService(UUID uuidService) {
            this.uuidService = uuidService;
            return this;
        }

        public Options setUuidWriteCha(UUID uuidWriteCha) {
            this.uuidWriteCha = uuidWriteCha;
            return this;
        }

        public Options setUuidNotifyCha(UUID uuidNotifyCha) {
            this.uuidNotifyCha = uuidNotifyCha;
            return this;
        }

        /**
         * Only stores the context and checks for an adapter; the settings already live in the
         * static options object.
         */
        public void create(Context context, InitCallback callback) {
            instance.init(context, callback);
        }
    }
}
