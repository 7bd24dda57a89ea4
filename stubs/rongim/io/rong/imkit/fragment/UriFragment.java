/*
 * Stand-in for the missing parts of Rong IM 2.x (io.rong, not served by any registry; the in-tree
 * parts are io.rong.imkit.contextholder and ListViewScrollListener): chat. The chat service is not
 * reachable from this host, so the chat screens only say that it is not available.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A chat screen for the conversation or list its URI names. */
public class UriFragment extends Fragment {
    private Uri uri;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView message = new TextView(inflater.getContext());
        message.setGravity(Gravity.CENTER);
        message.setText("Chat service is not available");
        return message;
    }
}
