/*
 * Consumes every long press by reporting it handled, suppressing default long-click behaviour.
 */
package app.webbridge;

import android.view.View;

public final class LongClickConsumer implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
