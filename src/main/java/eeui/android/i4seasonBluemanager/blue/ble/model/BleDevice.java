/*
 * Holds what is known about one remote device. The address and advertised name are fixed at
 * construction; the alias, signal strength, parsed advertisement and connection state are set
 * later by other code. Because the state lives on this object, callers that need it must keep and
 * pass around the instance that was connected, not build a new one for the same address.
 */
package eeui.android.i4seasonBluemanager.blue.ble.model;

/**
 * One remote device. The connection state is kept on the very instance that was connected:
 * 0 disconnected, 1 connecting, 2 connected, 3 disconnecting.
 */
public class BleDevice {

    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int DISCONNECTING = 3;

    private final String bleAddress;
    private final String bleName;
    /**
     * Starts equal to the advertised name; setBleAlias replaces only this, never bleName.
     */
    private String bleAlias;
    /**
     * 0 until setmRssi is called.
     */
    private int mRssi;
    private int connectionState = DISCONNECTED;
    /**
     * Null until setScanRecord is called; toString then prints null.
     */
    private ScanRecord scanRecord;

    public BleDevice(String bleAddress, String bleName) {
        this.bleAddress = bleAddress;
        this.bleName = bleName;
        this.bleAlias = bleName;
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public String getBleName() {
        return bleName;
    }

    public String getBleAlias() {
        return bleAlias;
    }

    public void setBleAlias(String bleAlias) {
        this.bleAlias = bleAlias;
    }

    public int getmRssi() {
        return mRssi;
    }

    public void setmRssi(int mRssi) {
        this.mRssi = mRssi;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Any int is stored; only the four constants have a meaning.
     */
    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public void setScanRecord(ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }

    @Override
    public String toString() {
        return "BleDevice{" +
                "bleAddress='" + bleAddress + '\'' +
                ", bleName='" + bleName + '\'' +
                ", bleAlias='" + bleAlias + '\'' +
                ", mRssi=" + mRssi +
                ", connectionState=" + connectionState +
                ", scanRecord=" + scanRecord +
                '}';
    }
}
