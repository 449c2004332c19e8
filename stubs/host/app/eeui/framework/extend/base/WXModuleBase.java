package app.eeui.framework.extend.base;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the eeui framework's Weex module base. The host hands the page's context (its
 * activity) to the module when it creates it.
 */
public class WXModuleBase {

    public Context mContext;

    public Context getContext() {
        return mContext;
    }

    public Activity getActivity() {
        return (Activity) mContext;
    }
}
