/*
 * Shows the static help layout, setting the inherited mode field to HelpActivity_Mode after
 * super.onCreate and before the layout is set.
 */
package com.developer.odoc.drawer;

import android.os.Bundle;

import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;

public class HelpActivity extends ODocUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = Modes.HelpActivity_Mode;
        setContentView(R.layout.activity_help);

    }
}
