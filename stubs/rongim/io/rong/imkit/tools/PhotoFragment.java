/*
 * Stand-in for the missing parts of Rong IM 2.x (io.rong, not served by any registry; the in-tree
 * parts are io.rong.imkit.contextholder and ListViewScrollListener): chat. The chat service is not
 * reachable from this host, so the chat screens only say that it is not available.
 * The photo viewer works: it shows a photo of a message from its URI.
 */
package io.rong.imkit.tools;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PhotoFragment extends Fragment {
    public interface PhotoDownloadListener {
        void onDownloaded(Uri uri);

        void onDownloadError();
    }

    private ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    /** Shows the photo; a local (file or content) photo counts as downloaded, a remote one can't be fetched from the chat service. */
    public void initPhoto(Uri uri, Uri thumbUri, PhotoDownloadListener listener) {
        String scheme = uri.getScheme();
        boolean local = "file".equals(scheme) || "content".equals(scheme);
        Uri shown = local ? uri : thumbUri;
        if (imageView != null && shown != null) {
            imageView.setImageURI(shown);
        }
        if (listener != null) {
            if (local) {
                listener.onDownloaded(uri);
            } else {
                listener.onDownloadError();
            }
        }
    }
}
