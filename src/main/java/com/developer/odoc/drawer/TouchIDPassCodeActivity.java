/*
 * Shows a screen that only marks its mode in the inherited field and inflates its layout, with no
 * other behaviour.
 */
package com.developer.odoc.drawer;

import android.os.Bundle;

import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;

public class TouchIDPassCodeActivity extends ODocUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = Modes.TouchIDPassCodeActivity_Mode;
        setContentView(R.layout.activity_touch_idpass_code);

    }
}
