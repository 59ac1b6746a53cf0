package com.ixvino.android.lingalabasique;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens: shows the layout given to the constructor.
 */
public class SubPageBaseDrawerMenuActivity extends FragmentActivity {

    private final int layoutId;

    public SubPageBaseDrawerMenuActivity(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
    }
}
