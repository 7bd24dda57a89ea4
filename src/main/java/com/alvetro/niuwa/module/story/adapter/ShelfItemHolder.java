/*
 * Holds a shelf row's four views, looked up once, and forwards clicks to an OnItemClickListener
 * that it keeps through a weak reference.
 */
package com.alvetro.niuwa.module.story.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;

import java.lang.ref.WeakReference;

public class ShelfItemHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    public View root;
    public ImageView thumb;
    public TextView age;
    public TextView cTitle;
    /**
     * A weak reference, so the holder does not keep the listener alive.
     */
    private WeakReference<OnItemClickListener> mListenerRef;

    public ShelfItemHolder(View itemView, OnItemClickListener l) {
        super(itemView);
        root = itemView.findViewById(R.id.item_root);
        thumb = itemView.findViewById(R.id.book_thumb);
        age = itemView.findViewById(R.id.age);
        cTitle = itemView.findViewById(R.id.c_title);

        mListenerRef = new WeakReference<>(l);
    }

    @Override
    public void onClick(View v) {
        // The click is dropped once the listener has been collected.
        if (mListenerRef != null && mListenerRef.get() != null) {
            mListenerRef.get().onItemClick(v);
        }
    }
}
