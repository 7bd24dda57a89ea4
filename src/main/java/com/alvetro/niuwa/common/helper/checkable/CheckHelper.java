/*
 * Stores each key's latest validity and value from update. After every update, and once at
 * construction, it enables the target only if all constructor keys are valid.
 */
package com.alvetro.niuwa.common.helper.checkable;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;

/**
 * Enables the target view only while every key it was built with holds an acceptable value.
 */
public class CheckHelper implements CheckState {

    private final View mTarget;
    private final int[] mKeys;
    private final SparseBooleanArray mValid = new SparseBooleanArray();
    private final SparseArray<Object> mValues = new SparseArray<>();

    public CheckHelper(View target, int... keys) {
        mTarget = target;
        mKeys = keys;
        refresh();
    }

    @Override
    public Object getValue(int key) {
        return mValues.get(key);
    }

    @Override
    public void update(int key, boolean valid, Object value) {
        mValid.put(key, valid);
        mValues.put(key, value);
        refresh();
    }

    private void refresh() {
        if (mTarget == null) {
            return;
        }
        boolean all = true;
        // With no keys, all stays true and the target is enabled.
        for (int key : mKeys) {
            // A key never updated reads false, so the target starts disabled. For example, with
            // keys 103 and 110, only 103 valid means disabled.
            all &= mValid.get(key);
        }
        mTarget.setEnabled(all);
    }
}
