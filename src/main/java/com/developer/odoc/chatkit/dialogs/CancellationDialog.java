/*
 * Bottom-sheet confirmation for a cancel action, with a fixed heading and message; subclasses
 * decide what the positive and negative buttons do.
 */
package com.developer.odoc.chatkit.dialogs;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.R;

public abstract class CancellationDialog extends BottomSheetDialog {
  @BindView(R.id.tv_heading) TextView tvHeading;
  @BindView(R.id.tv_desc) TextView tvDesc;
  @BindView(R.id.btn_positive) Button btnPositive;
  @BindView(R.id.btn_negative) Button btnNegative;

  public CancellationDialog(Context context) {
    super(context, R.layout.layout_bottom_sheet);
    // Binding must come before the setText calls, because the view fields stay null until
    // ButterKnife fills them.
    ButterKnife.bind(this);
    tvHeading.setText(R.string.are_you_sure);
    tvDesc.setText(R.string.cancellation_message);
  }

  @OnClick(R.id.btn_positive) protected abstract void onPositive();

  @OnClick(R.id.btn_negative) protected abstract void onNegative();
}
