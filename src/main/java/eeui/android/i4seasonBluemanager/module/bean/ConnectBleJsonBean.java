/*
 * Wraps a list of BleJsonBean entries; the list stays null until it is assigned.
 */
package eeui.android.i4seasonBluemanager.module.bean;

import java.util.List;

public class ConnectBleJsonBean {
    public List<BleJsonBean> bleJsonBeans;
}
