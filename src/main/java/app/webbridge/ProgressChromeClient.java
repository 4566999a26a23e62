/*
 * Hides the activity's splash view once WebView load progress reaches 100; lower values change
 * nothing. INVISIBLE, unlike GONE, keeps the splash's layout space.
 */
package app.webbridge;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telmetec.telmetec.MainActivity;

public final class ProgressChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public ProgressChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) {
            this.activity.splash.setVisibility(View.INVISIBLE);
        }
    }
}
