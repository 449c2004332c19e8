/*
 * Registers the plugin's two bridge classes under the one name i4seasonBluemanager: the Weex
 * module class for JS pages and the static-method class for WebView pages.
 */
package eeui.android.i4seasonBluemanager.entry;

import android.content.Context;

import app.eeui.framework.extend.annotation.ModuleEntry;
import app.eeui.framework.extend.bean.WebCallBean;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import eeui.android.i4seasonBluemanager.module.i4seasonBluemanagerAppModule;
import eeui.android.i4seasonBluemanager.module.i4seasonBluemanagerWebModule;

@ModuleEntry
public class i4seasonBluemanagerEntry {

    public void init(Context content) {
        try {
            WXSDKEngine.registerModule("i4seasonBluemanager", i4seasonBluemanagerAppModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
        // Still runs when Weex registration throws, since that exception is only printed.
        WebCallBean.addClassData("i4seasonBluemanager", i4seasonBluemanagerWebModule.class);
    }
}
