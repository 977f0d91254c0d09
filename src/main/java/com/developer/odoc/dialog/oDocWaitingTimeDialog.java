/*
 * Bottom-anchored dialog that warns of a long waiting time. It reuses the shared bottom-sheet
 * layout and yes/no buttons of the question dialog with different texts. The constructor looks up
 * the views by hand, hides the price row, and sets the heading, the message and both button
 * labels. Callers wire actions through the chainable onYes and onNo, and neither the buttons nor
 * this class dismiss the dialog on their own.
 */
package com.developer.odoc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.developer.odoc.R;

public class oDocWaitingTimeDialog extends Dialog {
    private Button btn_delete_yes, btn_delete_no;

    public oDocWaitingTimeDialog(@NonNull Context context) {
        super(context, R.style.DialogSlideAnim);
        // the content
        setContentView(getLayoutInflater().inflate(R.layout.dialog_bottom_sheet, null));

        // show the dialog from bottom
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(getWindow().getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wlp);

        TextView tvHeading = findViewById(R.id.bottomSheetHeading);
        TextView tvMessage = findViewById(R.id.tv_message);
        ImageView img_icon = findViewById(R.id.img_icon);

        LinearLayout ll_tax_price = findViewById(R.id.ll_tax_price);
        btn_delete_yes = findViewById(R.id.btn_delete_yes);
        btn_delete_no = findViewById(R.id.btn_delete_no);
        // The price row belongs to the shared layout and is hidden so it takes no space.
        ll_tax_price.setVisibility(View.GONE);

        img_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.question));
        tvHeading.setText(R.string.high_watiting_time);
        tvMessage.setText(R.string.high_waiting_time_desc);
        // btn_delete_no gets the continue label and btn_delete_yes the cancel label, so a listener
        // passed to onYes runs when the user picks cancel and one passed to onNo when they
        // continue.
        btn_delete_no.setText(context.getString(R.string.odoc_waiting_time_dialog_label_contine));
        btn_delete_yes.setText(context.getString(R.string.odoc_waiting_time_dialog_label_cancel));
        tvMessage.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
    }

    /**
     * Returns this for chaining; the listener goes on the button labelled cancel, replacing any
     * earlier one.
     */
    public oDocWaitingTimeDialog onYes(View.OnClickListener onClickListener) {
        btn_delete_yes.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Sets the action of the button labelled continue; a second call replaces the first listener.
     */
    public oDocWaitingTimeDialog onNo(View.OnClickListener onClickListener) {
        btn_delete_no.setOnClickListener(onClickListener);
        return this;
    }
}
