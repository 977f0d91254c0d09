/*
 * Base dialog that inflates the layout passed in and pins its window to the bottom of the screen,
 * at full width and only as tall as its content, using the DialogSlideAnim style.
 */
package com.developer.odoc.chatkit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.developer.odoc.R;

public abstract class BottomSheetDialog extends Dialog {

  public BottomSheetDialog(Context context, int layout) {
    super(context, R.style.DialogSlideAnim);
    View v = getLayoutInflater().inflate(layout, null);
    setContentView(v);

    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    // Copying the current attributes first means only width, height and gravity change.
    params.copyFrom(getWindow().getAttributes());
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.gravity = Gravity.BOTTOM;
    getWindow().setAttributes(params);
  }
}
