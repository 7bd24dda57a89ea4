/*
 * Runs the same lookup as the other selection base class for lists backed by
 * BaseSelectionNormalAdapter, but when it scrolls it leaves a few rows above the selected one, and
 * it logs the index. Each time the fragment becomes visible again, the task computes the index in
 * the background through getCurrentRadioIndex. It then applies the index on the UI thread, holding
 * the fragment only through a weak reference.
 */
package com.alvetro.niuwa.module.audio.fragment;

import android.widget.ListView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BaseFragment;
import android.os.AsyncTask;
import com.alvetro.niuwa.module.audio.adapter.BaseSelectionNormalAdapter;

import java.lang.ref.WeakReference;

public class BaseSelectionNormalFragment extends BaseFragment {

    public static final int HAS_NO_CURRENT_PLAYING_CHANNEL = -1;

    /**
     * LogTag
     */
    public static final String TAG = BaseSelectionNormalFragment.class.getSimpleName();

    protected ListView mListView;
    protected BaseSelectionNormalAdapter mAdapter;

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!isHidden()) {
            new LoadNormalRadioIndexTask(this).execute();
        }
    }

    /**
     * The default of 0 marks the first row; subclasses override it, and it is called from
     * doInBackground, off the UI thread.
     */
    protected int getCurrentRadioIndex() {
        return 0;
    }

    /**
     * Rows kept above the selected item when scrolling: index 5 scrolls to row 2, and any index
     * below 3 clamps to row 0.
     */
    public static final int OFFSET_ITEM_FROM_TOP = 3;

    static class LoadNormalRadioIndexTask extends AsyncTask<String, Void, Integer> {
        private WeakReference<BaseSelectionNormalFragment> fragmentRef;

        public LoadNormalRadioIndexTask(BaseSelectionNormalFragment fragment) {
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
            JlglLog.logInfo(TAG, "index------->" + index);
            // Posted so that the scroll runs after this method, including the notifyDataSetChanged
            // below, has finished; the highlight below is still applied for -1.
            if (index != HAS_NO_CURRENT_PLAYING_CHANNEL) {
                fragmentRef.get().mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentRef.get().mListView.setSelection(Math.max(0, index - OFFSET_ITEM_FROM_TOP));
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
            // If the fragment has been collected this returns 0, and onPostExecute exits before
            // using it.
            return 0;
        }
    }
}
