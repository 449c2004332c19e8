package eeui.android.i4seasonBluemanager.blue.bluemanager.bean;

/**
 * Plain field holder. Every field starts null, and nothing here checks them.
 */
public class ApiInfo {
    public String userID; //用户ID
    public String token; //token
    public String register; //注册
    public String banding; //绑定
}
