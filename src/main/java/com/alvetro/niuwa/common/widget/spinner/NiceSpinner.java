/*
 * A TextView that, when tapped, opens a ListPopupWindow anchored under itself. setItems copies the
 * choices and can show one as the text. open builds a new popup over that list each time. A pick
 * sets the text, dismisses the popup and tells the listener: selected first, then closed. onOpened
 * is reported after the popup is shown.
 */
package com.alvetro.niuwa.common.widget.spinner;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/** A text that opens a list of choices below it when tapped; the picked choice becomes its text. */
public class NiceSpinner extends AppCompatTextView {

    /**
     * A copy of the caller's choices, so later changes to the caller's list are not seen.
     */
    private final List<String> mItems = new ArrayList<>();
    private SpinnerListener mListener;
    private ListPopupWindow mPopup;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
    }

    public void setListener(SpinnerListener listener) {
        mListener = listener;
    }

    public void setItems(List<String> items, int selected) {
        mItems.clear();
        mItems.addAll(items);
        // An out-of-range selected, such as -1, keeps the text unchanged.
        if (selected >= 0 && selected < mItems.size()) {
            setText(mItems.get(selected));
        }
    }

    private void open() {
        // With no choices a tap opens nothing and reports nothing.
        if (mItems.isEmpty()) {
            return;
        }
        // A new popup each time; mPopup refers to the most recent one, which the click handler
        // dismisses.
        mPopup = new ListPopupWindow(getContext());
        mPopup.setAnchorView(this);
        mPopup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mItems));
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mItems directly because the adapter was built on that same
                // list.
                setText(mItems.get(position));
                mPopup.dismiss();
                if (mListener != null) {
                    mListener.onItemSelected(position);
                    // onClosed is reported here, after a pick.
                    mListener.onClosed();
                }
            }
        });
        mPopup.show();
        if (mListener != null) {
            mListener.onOpened();
        }
    }
}
