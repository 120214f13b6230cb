package com.pelvorix.android.pop.esclasses;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public class ESActivity extends AppCompatActivity {
}
