package eeui.android.i4seasonBluemanager.blue.apnet.bean;

import eeui.android.i4seasonBluemanager.blue.bluemanager.bean.BlueDeviceDetailInfo;

/**
 * The device details answered by the device's AP web server: the same fields as over Bluetooth.
 */
public class ApAcceptDeviceInfo extends BlueDeviceDetailInfo {
}
