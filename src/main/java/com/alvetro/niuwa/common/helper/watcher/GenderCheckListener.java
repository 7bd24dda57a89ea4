/*
 * Reports the checked radio button's tag to the form state under key 106. It does so once when
 * bound and again on each change.
 */
package com.alvetro.niuwa.common.helper.watcher;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alvetro.niuwa.common.helper.checkable.CheckState;

/** A baby's gender (key 106): the tag of the checked radio button ("m" or "f"). */
public class GenderCheckListener implements RadioGroup.OnCheckedChangeListener {

    private final CheckState mState;

    public GenderCheckListener(CheckState state) {
        mState = state;
    }

    public void bind(RadioGroup group) {
        group.setOnCheckedChangeListener(this);
        // Reports the current selection at once, since no change event fires for a button already
        // checked.
        onCheckedChanged(group, group.getCheckedRadioButtonId());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // -1 means no button is checked; then key 106 is invalid with a null value, as it is for a
        // checked button without a tag.
        RadioButton button = checkedId == -1 ? null : (RadioButton) group.findViewById(checkedId);
        Object gender = button == null ? null : button.getTag();
        mState.update(106, gender != null, gender);
    }
}
