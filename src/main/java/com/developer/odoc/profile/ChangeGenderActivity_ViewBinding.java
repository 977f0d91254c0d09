/*
 * Wires the four views of ChangeGenderActivity to its fields and click handlers, and undoes this
 * on unbind. The constructor looks up each view by id, requires it to be present, casts it into
 * the activity's field, keeps a private reference, and attaches a debounced click listener that
 * calls the matching activity method. unbind then nulls the activity fields and removes the
 * listeners through those saved references.
 */
package com.developer.odoc.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class ChangeGenderActivity_ViewBinding implements Unbinder {
  private ChangeGenderActivity target;

  private View tvDoneView;
  private View ivFemaleView;
  private View ivMaleView;
  private View tvInfoView;

  public ChangeGenderActivity_ViewBinding(ChangeGenderActivity target) {
    // Uses the window's decor view as the root, so ids are found anywhere in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public ChangeGenderActivity_ViewBinding(final ChangeGenderActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the quoted text names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.tv_done, "field 'tv_done' and method 'gotoHomePage'");
    target.tv_done = Utils.castView(view, R.id.tv_done, "field 'tv_done'", TextView.class);
    tvDoneView = view;
    // ButterKnife's debouncing listener drops clicks that come in quick succession, so a fast
    // double tap calls gotoHomePage once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoHomePage();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_female, "field 'iv_female' and method 'selectFemale'");
    target.iv_female = Utils.castView(view, R.id.iv_female, "field 'iv_female'", ImageView.class);
    ivFemaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectFemale();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_male, "field 'iv_male' and method 'selectmale'");
    target.iv_male = Utils.castView(view, R.id.iv_male, "field 'iv_male'", ImageView.class);
    ivMaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectmale();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_info, "field 'tv_info' and method 'showGenderInfo'");
    target.tv_info = Utils.castView(view, R.id.tv_info, "field 'tv_info'", TextView.class);
    tvInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showGenderInfo();
      }
    });
  }

  @Override
  public void unbind() {
    ChangeGenderActivity target = this.target;
    // A second unbind throws, because target has already been cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_done = null;
    target.iv_female = null;
    target.iv_male = null;
    target.tv_info = null;

    // The saved view references are needed here because the activity's fields were nulled just
    // above.
    tvDoneView.setOnClickListener(null);
    tvDoneView = null;
    ivFemaleView.setOnClickListener(null);
    ivFemaleView = null;
    ivMaleView.setOnClickListener(null);
    ivMaleView = null;
    tvInfoView.setOnClickListener(null);
    tvInfoView = null;
  }
}
