/*
 * Reports the result of a write, with type taking one of the three constants.
 */
package eeui.android.i4seasonBluemanager.blue.bluemanager.callback;

public interface SendWriteInfoDelegate {

    int SEND_TYPE_APPUSERID = 1;
    int SEND_TYPE_APIINFO = 2;
    int SEND_TYPE_AP = 3;

    void sendWriteInfoResult(int type,int result);
}
