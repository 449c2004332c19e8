/*
 * Static helpers for WebView pages, each taking the calling ExtendWebView first. simple shows a
 * short toast, call shows a dialog that answers through a JsCallback, and retMsg returns its reply
 * at once. In both call and retMsg, the reply is the message placed behind a fixed prefix.
 */
package eeui.android.i4seasonBluemanager.module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import app.eeui.framework.extend.view.ExtendWebView;
import app.eeui.framework.extend.view.webviewBridge.JsCallback;

/**
 * WebView 扩展模块
 */
public class i4seasonBluemanagerWebModule {

    /**
     * 简单的提示
     *
     * @param webView web控件
     * @param msg     消息
     */
    public static void simple(ExtendWebView webView, String msg) {
        Toast.makeText(webView.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 调用h5回调
     *
     * @param webView  web控件
     * @param msg      消息
     * @param callback 回调
     */
    public static void call(ExtendWebView webView, final String msg, final JsCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        builder.setTitle("demo");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With a null callback the button just closes the dialog; if the callback throws,
                // the error is only printed and never reaches the page.
                if (callback != null) {
                    try {
                        callback.apply("返回：" + msg);
                    } catch (JsCallback.JsCallbackException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // setCancelable(false) blocks dismissal by back press or outside touch, so the confirm
        // button is the only way to close the dialog.
        builder.setCancelable(false).create().show();
    }

    public static String retMsg(ExtendWebView webView, String msg) {
        return "返回：" + msg;
    }

}
