/*
 * Full-screen dialog shell that inflates a shared alert layout and wires its back button to
 * dismiss. It places the view returned by getView into the layout's container, filling it in both
 * directions.
 */
package ui.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import life.odoc.commonlib.R;

public abstract class ContentDialog<V extends View> extends Dialog {

  public ContentDialog(Context context) {
    super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    // init runs inside this constructor, so getView is called before subclass field initializers
    // run; subclasses must create their view lazily inside getView.
    init(context);
  }

  private void init(Context context) {
    setContentView(R.layout.view_alert);
    FrameLayout container = findViewById(R.id.fl_container);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    findViewById(R.id.ib_back).setOnClickListener(v -> dismiss());
    container.addView(getView(), params);
  }

  protected abstract V getView();
}
