/*
 * Supplies the dialog's expandable list: one group for each entry in
 * AngryModeHelper.ANGRY_MODE_TABS, each holding exactly one child, that tab's layout. Group rows
 * are title TextViews. Child rows are inflated fresh and passed to the helper, which fills them
 * from its current map and wires up their buttons and checkboxes.
 */
package com.alvetro.niuwa.module.story.helpers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.alvetro.niuwa.R;

import org.jetbrains.annotations.Nullable;

public class AngryModeListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater mLayoutInflater;
    private final AngryModeHelper mHelper;

    public AngryModeListAdapter(LayoutInflater layoutInflater, AngryModeHelper angryModeHelper) {
        mLayoutInflater = layoutInflater;
        mHelper = angryModeHelper;
    }

    /**
     * No data objects are exposed, because the views are built directly from ANGRY_MODE_TABS.
     */
    @Override
    @Nullable
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids equal positions, which stay stable because the tab array has a fixed order.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    @Nullable
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return AngryModeHelper.ANGRY_MODE_TABS.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    @Nullable
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (parent.getContext() == null) {
            // parent without a context, nothing to show
            return null;
        }

        final TextView view;

        // A recycled view is reused only if its tag equals angry_mode_title; otherwise the title
        // layout is inflated.
        if (convertView != null && convertView.getTag() != null && convertView.getTag().equals("angry_mode_title")) {
            view = (TextView) convertView;
        } else {
            view = (TextView) mLayoutInflater.inflate(R.layout.angry_mode_section_title, parent, false);
        }

        view.setText(AngryModeHelper.ANGRY_MODE_TABS[groupPosition].getTitle());

        return view;
    }

    @Override
    @Nullable
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (parent.getContext() == null) {
            // same guard as getGroupView - avoid inflating layouts
            return null;
        }

        int layoutId = AngryModeHelper.ANGRY_MODE_TABS[groupPosition].getLayoutResId();

        // Inflating on every call, without reusing convertView, means an expanded tab always shows
        // the helper's latest map with fresh listeners.
        View view = mLayoutInflater.inflate(layoutId, parent, false);
        mHelper.configureAngryModeTab(view);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
