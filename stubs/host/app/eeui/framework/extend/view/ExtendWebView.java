package app.eeui.framework.extend.view;

import android.content.Context;
import android.webkit.WebView;

/** Stand-in for the eeui framework's web view that hosts the web bridge. */
public class ExtendWebView extends WebView {
    public ExtendWebView(Context context) {
        super(context);
    }
}
