package com.pelvorix.android.ui.dialog;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The looks the theme picker offers: each pair is the picker position and the theme value that
 * AppSettings stores for it.
 */
class ThemeDialog {
    static final List<Pair<Integer, Integer>> themes = new ArrayList<Pair<Integer, Integer>>();
    static {
        for (int i = 0; i < 6; i++) {
            themes.add(new Pair<Integer, Integer>(i, i));
        }
    }
}
