/*
 * Six string fields, expires_in included, so every value stays text; there is no parsing or
 * behavior here.
 */
package eeui.android.i4seasonBluemanager.module.bean;

public class WxTokenBean {
    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
}
