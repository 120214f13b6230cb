package com.lemon.sweetcandy.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sweetcandy.ResourceIds;

import app.filetask.Card;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The lock screen's card list. A card with its own view is shown in a frame; the others as icon,
 * title and content. A card replaces the shown card of the same kind and key. The count listener
 * hears the height the cards take together.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {

    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        Card card;

        CardHolder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final List<Card> cards = new ArrayList<Card>();
    private final Map<Card, Integer> heights = new HashMap<Card, Integer>();
    private OnCountChangedListener countListener;

    public CardAdapter(Context context) {
        this.context = context;
    }

    public void setCountListener(OnCountChangedListener listener) {
        countListener = listener;
    }

    /** Appends the card; false when it is null or already shown. */
    public boolean addCard(Card card) {
        return insert(cards.size(), card);
    }

    /** Puts the card first; false when it is null or already shown. */
    public boolean prependCard(Card card) {
        return insert(0, card);
    }

    private boolean insert(int position, Card card) {
        if (card == null || cards.contains(card)) {
            return false;
        }
        for (int i = 0; i < cards.size(); i++) {
            Card shown = cards.get(i);
            if (shown.getCardType() == card.getCardType() && card.getExtra() != null
                    && card.getExtra().equals(shown.getExtra())) {
                cards.set(i, card);
                heights.remove(shown);
                shown.release();
                notifyItemChanged(i);
                return true;
            }
        }
        cards.add(position, card);
        notifyItemInserted(position);
        return true;
    }

    /** Removes the cards of the kind whose key equals extra, or all of the kind for a null extra. */
    public void removeCardByKey(int cardType, Object extra) {
        Iterator<Card> iterator = cards.iterator();
        boolean removed = false;
        while (iterator.hasNext()) {
            Card card = iterator.next();
            if (card.getCardType() == cardType && (extra == null || extra.equals(card.getExtra()))) {
                iterator.remove();
                heights.remove(card);
                card.release();
                removed = true;
            }
        }
        if (removed) {
            notifyDataSetChanged();
            refreshHeights();
        }
    }

    public void removeCardsOfType(int cardType) {
        removeCardByKey(cardType, null);
    }

    /** Tells the count listener the height the cards take. */
    public void refreshHeights() {
        if (countListener != null) {
            int sum = 0;
            for (Integer height : heights.values()) {
                sum += height;
            }
            countListener.onCountChanged(sum);
        }
    }

    public void release() {
        for (Card card : cards) {
            card.release();
        }
        cards.clear();
        heights.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        return cards.get(position).getView() != null ? 1 : 0;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = viewType == 1 ? new FrameLayout(context)
                : LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.lock_screen_card_view, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final CardHolder holder = new CardHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.card != null) {
                    holder.card.onClick();
                }
            }
        });
        itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                Card card = holder.card;
                if (card != null && cards.contains(card)) {
                    Integer old = heights.put(card, b - t);
                    if (old == null || old != b - t) {
                        refreshHeights();
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        Card card = cards.get(position);
        holder.card = card;
        View view = card.getView();
        if (view != null) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            frame.removeAllViews();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frame.addView(view);
        } else {
            ((ImageView) holder.itemView.findViewById(ResourceIds.IdRes.lscv_icon)).setImageDrawable(card.getIcon());
            ((TextView) holder.itemView.findViewById(ResourceIds.IdRes.lscv_title)).setText(card.getTitle());
            ((TextView) holder.itemView.findViewById(ResourceIds.IdRes.lscv_msg)).setText(card.getContent());
        }
    }
}
