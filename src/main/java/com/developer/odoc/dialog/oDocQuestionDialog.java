/*
 * Bottom-anchored confirmation dialog built on a shared bottom-sheet layout, with a fixed heading,
 * message and question icon. Its views are looked up by hand rather than bound, and the layout's
 * price row is hidden. Callers attach behaviour through the chainable onYes and onNo, which set
 * the listeners on the two buttons. Nothing here dismisses the dialog, so each listener must do
 * that itself if it should close.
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

public class oDocQuestionDialog extends Dialog {
    private Button btn_delete_yes, btn_delete_no;

    public oDocQuestionDialog(@NonNull Context context) {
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
        // The shared layout has a price row this dialog doesn't use; GONE hides it so it takes no
        // space.
        ll_tax_price.setVisibility(View.GONE);

        img_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.question));
        tvHeading.setText(R.string.are_you_sure);
        tvMessage.setText(R.string.label_add_card_stripe17);
        tvMessage.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
    }

    /**
     * Returns this so calls can chain, as in new oDocQuestionDialog(ctx).onYes(a).onNo(b).show();
     * a second call replaces the earlier listener.
     */
    public oDocQuestionDialog onYes(View.OnClickListener onClickListener) {
        btn_delete_yes.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Passing null leaves the no button with no action.
     */
    public oDocQuestionDialog onNo(View.OnClickListener onClickListener) {
        btn_delete_no.setOnClickListener(onClickListener);
        return this;
    }
}
