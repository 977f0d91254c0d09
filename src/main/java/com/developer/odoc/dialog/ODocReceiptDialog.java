/*
 * Bottom-anchored dialog that lists receipt line items and closes when its button is pressed. Both
 * constructors hand the list to initialize, the first with a theme chosen by the caller and the
 * second with the slide-animation style. initialize inflates the content, sets the window to full
 * width at the bottom and gives the items to a ReceiptListView, guarded so it builds only once.
 */
package com.developer.odoc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.developer.odoc.Model.LineItem;
import com.developer.odoc.R;
import com.developer.odoc.views.ReceiptListView;

import java.util.List;

public class ODocReceiptDialog extends Dialog {
    /**
     * Makes initialize a no-op after its first full run, so the content is never inflated and set
     * twice.
     */
    private boolean initialized = false;

    public ODocReceiptDialog(@NonNull Context context, int themeResId, List<LineItem> list) {
        super(context, themeResId);
        initialize(list);
    }

    public ODocReceiptDialog(@NonNull Context context, List<LineItem> list) {
        super(context, R.style.DialogSlideAnim);
        initialize(list);
    }

    private void initialize(List<LineItem> list) {
        if (initialized) return;
        // the content
        View view = getLayoutInflater().inflate(R.layout.dialog_quote, null);
        setContentView(view);

        // if button is clicked, close the custom dialog
        Button btnDone = view.findViewById(R.id.btn_done);
        // The button only dismisses the dialog; unlike the abstract dialogs there is no callback
        // for the press.
        btnDone.setOnClickListener(v -> dismiss());

        // show the dialog from bottom
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wmlp);

        ReceiptListView listView = view.findViewById(R.id.lv_receipt);
        // The caller's list reference is passed straight to the view without a copy, and the flag
        // is set only after every step above has succeeded.
        listView.setItems(list);
        initialized = true;
    }
}
