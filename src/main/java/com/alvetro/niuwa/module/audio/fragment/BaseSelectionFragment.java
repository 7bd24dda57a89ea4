/*
 * Base class for the audio selection lists. Each time the fragment becomes visible again, it looks
 * up the playing item's row off the UI thread, then scrolls to that row and highlights it.
 * Subclasses supply mListView, mAdapter and an override of getCurrentRadioIndex. The task holds
 * the fragment only through a weak reference, so a pending lookup does not keep a destroyed
 * fragment alive.
 */
package com.alvetro.niuwa.module.audio.fragment;

import android.widget.ListView;

import com.alvetro.niuwa.common.base.BaseFragment;
import android.os.AsyncTask;
import com.alvetro.niuwa.module.audio.adapter.BaseSelectionAdapter;

import java.lang.ref.WeakReference;

public class BaseSelectionFragment extends BaseFragment {

    /**
     * Index meaning there is no row to scroll to; onPostExecute still passes it to
     * setSelectionPos.
     */
    public static final int HAS_NO_CURRENT_PLAYING_CHANNEL = -1;

    protected ListView mListView;
    protected BaseSelectionAdapter mAdapter;

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!isHidden()) {
            new LoadRadioIndexTask(this).execute();
        }
    }

    /**
     * The default of 0 marks the first row; subclasses override it, and it is called from
     * doInBackground, off the UI thread.
     */
    protected int getCurrentRadioIndex() {
        return 0;
    }

    static class LoadRadioIndexTask extends AsyncTask<String, Void, Integer> {
        private WeakReference<BaseSelectionFragment> fragmentRef;

        public LoadRadioIndexTask(BaseSelectionFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (null != fragmentRef) {
                fragmentRef.get();
            }
        }

        @Override
        protected void onPostExecute(final Integer index) {
            super.onPostExecute(index);
            if (null == fragmentRef || null == fragmentRef.get()) {
                return;
            }
            if (null == fragmentRef.get().mAdapter || null == fragmentRef.get().mListView) {
                return;
            }


            // The scroll is posted to the list's message queue, so it runs only after this method,
            // including the notifyDataSetChanged below, has finished; the highlight is applied
            // even for -1.
            if (index != HAS_NO_CURRENT_PLAYING_CHANNEL) {
                fragmentRef.get().mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragmentRef != null && fragmentRef.get() != null) {
                            fragmentRef.get().mListView.setSelection(index);
                        }
                    }
                });
            }

            fragmentRef.get().mAdapter.setSelectionPos(index);
            fragmentRef.get().mAdapter.notifyDataSetChanged();

        }

        @Override
        protected Integer doInBackground(String... params) {
            if (null != fragmentRef && null != fragmentRef.get()) {
                return fragmentRef.get().getCurrentRadioIndex();
            }
            // If the fragment has been collected this returns 0, but onPostExecute exits before
            // using it.
            return 0;
        }
    }
}
