/*
 * Lays out one month as grid cells: the constructor works out which month to show, its first
 * weekday and its length, and getCount pads the days to whole weeks. updateData records which days
 * have study entries. getView numbers each cell, marks studied days and today, and tags the cell
 * with its day. clearFocus and setFocus track one selected view, which is hidden when a different
 * view is passed to clearFocus.
 */
package com.alvetro.niuwa.module.progress.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.MonthlyProgressTemplate;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The days of one month in a seven-column grid, weeks starting on Sunday, the month shown being
 * the current one moved by jumpMonth months. Days the baby studied are marked; cells outside the
 * month carry the date tag "-1".
 */
public class CalendarAdapter extends BaseAdapter {

    private final Context mContext;
    private final int mShowYear;
    private final int mShowMonth;
    private final int mFirstWeekday;
    private final int mDays;
    private final int mToday;
    private final Set<Integer> mStudied = new HashSet<>();
    private View mFocus;

    public CalendarAdapter(Context context, Resources res, int jumpMonth, int jumpYear, int yearC, int monthC, int dayC) {
        mContext = context;
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time fields, so the month is computed from the year, the month
        // and day 1 alone; monthC is 1-based, while Calendar months are 0-based.
        cal.clear();
        cal.set(yearC + jumpYear, monthC - 1, 1);
        // add rolls across years, so from month 12 a jumpMonth of 1 gives month 1 of the next
        // year.
        cal.add(Calendar.MONTH, jumpMonth);
        mShowYear = cal.get(Calendar.YEAR);
        mShowMonth = cal.get(Calendar.MONTH) + 1;
        // Sunday gives 0 and Saturday 6: the number of empty cells before day 1.
        mFirstWeekday = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        mDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Today is marked only on the unshifted month; elsewhere, -1 matches no cell that getView
        // highlights.
        mToday = jumpMonth == 0 && jumpYear == 0 ? dayC : -1;
    }

    public int getShowYear() {
        return mShowYear;
    }

    public int getShowMonth() {
        return mShowMonth;
    }

    /** The month's study record: a day counts as studied when it has any entry. */
    public void updateData(List<MonthlyProgressTemplate.DailyModel> month, long start, long end, int audiosTarget, int videosTarget) {
        mStudied.clear();
        if (month != null) {
            for (MonthlyProgressTemplate.DailyModel day : month) {
                if (day.detail != null && !day.detail.isEmpty()) {
                    mStudied.add(day.day);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clearFocus(View selected) {
        // Compares with the view stored by setFocus, so calling it with the view just stored hides
        // nothing.
        if (mFocus != null && mFocus != selected) {
            mFocus.setVisibility(View.INVISIBLE);
        }
    }

    public void setFocus(View selected) {
        mFocus = selected;
    }

    @Override
    public int getCount() {
        // Rounds up to whole weeks: a month starting on Wednesday (3) with 31 days gives (3 + 31 +
        // 6) / 7 * 7 = 35 cells.
        return (mFirstWeekday + mDays + 6) / 7 * 7;
    }

    @Override
    public Object getItem(int position) {
        return day(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int day(int position) {
        // With mFirstWeekday 3, position 3 is day 1, and positions 0 to 2 map to -1.
        int day = position - mFirstWeekday + 1;
        return day >= 1 && day <= mDays ? day : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.calendar_item, parent, false);
        int day = day(position);
        TextView text = (TextView) cell.findViewById(R.id.tvtext);
        text.setText(day == -1 ? "" : String.valueOf(day));
        cell.findViewById(R.id.studied_mark).setVisibility(mStudied.contains(day) ? View.VISIBLE : View.INVISIBLE);
        cell.findViewById(R.id.select_date_bg).setVisibility(day != -1 && day == mToday ? View.VISIBLE : View.INVISIBLE);
        cell.setTag(R.id.tag_date, String.valueOf(day));
        return cell;
    }
}
