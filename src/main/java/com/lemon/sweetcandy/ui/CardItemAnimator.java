package com.lemon.sweetcandy.ui;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.animation.AnimationUtils;

import com.lemon.sweetcandy.ResourceIds;

/**
 * Cards come in with the lock screen's card appearance animation.
 */
public class CardItemAnimator extends DefaultItemAnimator {
    private final Context context;

    public CardItemAnimator(Context context, CardAdapter adapter) {
        this.context = context;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        holder.itemView.startAnimation(AnimationUtils.loadAnimation(context, ResourceIds.AnimRes.lock_screen_normal_card_appearance));
        dispatchAddFinished(holder);
        return false;
    }
}
