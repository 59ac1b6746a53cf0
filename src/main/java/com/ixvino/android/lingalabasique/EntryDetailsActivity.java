package com.ixvino.android.lingalabasique;

import android.os.Bundle;

/**
 * Hosts the entry details; started with the dictionary id and entry id extras.
 */
public class EntryDetailsActivity extends SubPageBaseDrawerMenuActivity {

    public EntryDetailsActivity() {
        super(R.layout.entry_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.entry_view_frame, new EntryDetailsFragment()).commit();
        }
    }
}
