// Stand-in for the swipe panel SDK's gift box (com.dianxinos.lazyswipe, served by no registry): a
// three-reel slot machine whose wins add to the slot score the player may report.
package com.dianxinos.lazyswipe.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianxinos.lazyswipe.R;

import java.util.Random;

import app.filetask.AppSettings;
import app.filetask.SlotExplainDialog;
import app.filetask.SlotMessageDialog;
import app.filetask.SlotScoreReportDialog;

public class GiftBox {
    private static final String[] SYMBOLS = {"1", "2", "3", "4", "5", "6", "7"};

    private final Context context;
    private final Random random = new Random();
    private final LinearLayout view;
    private final TextView[] reels = new TextView[3];
    private final TextView score;

    public GiftBox(Context context) {
        this.context = context;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xFFFFFFFF);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < reels.length; i++) {
            reels[i] = new TextView(context);
            reels[i].setTextSize(40);
            reels[i].setPadding(24, 8, 24, 8);
            row.addView(reels[i]);
        }
        view.addView(row);
        score = new TextView(context);
        // The score is reported from its own form
        score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SlotScoreReportDialog(GiftBox.this.context).show();
            }
        });
        view.addView(score);
        view.addView(button(R.string.swipe_slot_spin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spin();
            }
        }));
        view.addView(button(R.string.swipe_slot_rules, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SlotExplainDialog(GiftBox.this.context).show();
            }
        }));
    }

    private Button button(int label, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }

    public View getView() {
        return view;
    }

    /**
     * Shows the reels and the score, and once per message id the message the config brought.
     */
    public void load() {
        for (TextView reel : reels) {
            reel.setText(SYMBOLS[SYMBOLS.length - 1]);
        }
        AppSettings settings = AppSettings.getInstance();
        score.setText(context.getString(R.string.swipe_slot_score, settings.getSt()));
        SharedPreferences prefs = context.getSharedPreferences("duswipe_gift_box", Context.MODE_PRIVATE);
        int sid = settings.getSlotMsgSid();
        if (sid > 0 && prefs.getInt("shown_sid", 0) != sid) {
            prefs.edit().putInt("shown_sid", sid).apply();
            new SlotMessageDialog(context).show();
        }
    }

    /**
     * Three equal symbols win: three sevens the 777 prize, others the normal one.
     */
    public void spin() {
        int[] result = new int[reels.length];
        for (int i = 0; i < reels.length; i++) {
            result[i] = random.nextInt(SYMBOLS.length);
            reels[i].setText(SYMBOLS[result[i]]);
        }
        AppSettings settings = AppSettings.getInstance();
        int won = 0;
        if (result[0] == result[1] && result[1] == result[2]) {
            won = result[0] == SYMBOLS.length - 1 ? settings.getSlotTriple777() : settings.getSlotTripleNormal();
        }
        settings.addSlotScore(won);
        score.setText(context.getString(R.string.swipe_slot_score, settings.getSt()));
    }
}
