/*
 * Each list value is a drawable resource id shown as a card. The marked position and the tap
 * callback are kept in fields that the bind step reads.
 */
package com.alvetro.niuwa.module;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvetro.niuwa.R;

import java.util.List;

/** The level chooser's cards: one picture per level; the current level's card is marked. */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {

    /** A tap on a card. */
    public interface CallBack {
        void onLevelItemClick(int position);
    }

    private final List<Integer> mList;
    /**
     * -1 matches no position, so no card is marked until setCurrentLevel is called. The value is a
     * 0-based adapter position.
     */
    private int mCurrentLevel = -1;
    private CallBack mCallBack;

    public CardAdapter(List<Integer> list) {
        mList = list;
    }

    /**
     * This does not notify the adapter, so the marker moves only when the cards are bound again.
     */
    public void setCurrentLevel(int currentLevel) {
        mCurrentLevel = currentLevel;
    }

    public void setmCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_level_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        // Each list value goes to setImageResource, so it must be a drawable resource id.
        holder.card.setImageResource(mList.get(position));
        holder.current.setVisibility(position == mCurrentLevel ? View.VISIBLE : View.GONE);
        // The position is read when the card is tapped, not captured at bind time, so it stays
        // right after items move. With no callback set, taps are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onLevelItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView card;
        final View current;

        CardHolder(View itemView) {
            super(itemView);
            card = (ImageView) itemView.findViewById(R.id.level_card);
            current = itemView.findViewById(R.id.level_card_current);
        }
    }
}
