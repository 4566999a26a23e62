/*
 * Runs a script in the page by loading it, as a "javascript:" URL, in the WebView reached through
 * bridge.activity. WebView methods belong on the UI thread.
 */
package runnables;

import app.webbridge.NativeBridge;

public final class JsEvalRunnable implements Runnable {
    private final NativeBridge bridge;
    private final String script;

    public JsEvalRunnable(NativeBridge bridge, String script) {
        this.bridge = bridge;
        this.script = script;
    }

    @Override
    public final void run() {
        bridge.activity.myWebView.loadUrl(script);
    }
}
