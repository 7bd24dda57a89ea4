/*
 * Stand-in for the per-app classes that the data-binding compiler generates (android.databinding;
 * the served data-binding library 1.3.1 expects the app to bring them).
 * A click listener that hands each click to its binding with the id of the expression it stands for.
 */
package android.databinding.generated.callback;

import android.view.View;

public final class OnClickListener implements View.OnClickListener {
    public interface Listener {
        void _internalCallbackOnClick(int sourceId, View callbackArg0);
    }

    private final Listener listener;
    private final int sourceId;

    public OnClickListener(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg0) {
        listener._internalCallbackOnClick(sourceId, callbackArg0);
    }
}
