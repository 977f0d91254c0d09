/*
 * Connects HelpAndLegalActivity's annotated fields and click methods to the views under a root
 * view, and undoes that connection later. The one-argument constructor uses the activity window's
 * decor view as the root. Each clickable view is found, cast, kept in a private field and given a
 * DebouncingOnClickListener that calls the matching activity method. The other views are only
 * looked up and assigned. unbind clears the activity fields and the listeners, and it can succeed
 * only once.
 */
package com.developer.odoc.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.developer.odoc.R;

public class HelpAndLegalActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the bindings as released.
   */
  private HelpAndLegalActivity target;

  /**
   * Clickable views are kept here so unbind can remove their listeners after the activity fields
   * are cleared.
   */
  private View viewHomeBack;

  private View viewOtherVisit;

  private View viewTermOfCondition;

  private View viewFaq;

  private View viewPrivacyPolicy;

  private View viewRefundPolicy;

  public HelpAndLegalActivity_ViewBinding(HelpAndLegalActivity target) {
    // The decor view holds the whole window content, so every id can be found under it once
    // setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  public HelpAndLegalActivity_ViewBinding(final HelpAndLegalActivity target, View source) {
    this.target = target;

    View view;
    // The text argument names the field in the error raised when a required view is missing or has
    // the wrong type.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // findRequiredView followed by castView lets the same View object both fill the field and
    // receive the click listener.
    view = Utils.findRequiredView(source, R.id.iv_home_back, "field 'iv_home_back' and method 'onBack'");
    target.iv_home_back = Utils.castView(view, R.id.iv_home_back, "field 'iv_home_back'", ImageView.class);
    viewHomeBack = view;
    // DebouncingOnClickListener ignores a click that comes too soon after another, so a quick
    // double tap runs the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_other_visit, "field 'tv_other_visit' and method 'gotoothervisit'");
    target.tv_other_visit = Utils.castView(view, R.id.tv_other_visit, "field 'tv_other_visit'", TextView.class);
    viewOtherVisit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.gotoothervisit();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_termofcondition, "field 'tv_termofcondition' and method 'gototermcondition'");
    target.tv_termofcondition = Utils.castView(view, R.id.tv_termofcondition, "field 'tv_termofcondition'", TextView.class);
    viewTermOfCondition = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.gototermcondition();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_faq, "field 'tv_faq' and method 'gotoFaq'");
    target.tv_faq = Utils.castView(view, R.id.tv_faq, "field 'tv_faq'", TextView.class);
    viewFaq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.gotoFaq();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_privacypolicy, "field 'tv_privacypolicy' and method 'gotoPrivacyPolicy'");
    target.tv_privacypolicy = Utils.castView(view, R.id.tv_privacypolicy, "field 'tv_privacypolicy'", TextView.class);
    viewPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.gotoPrivacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_refundpolicy, "field 'tv_refundpolicy' and method 'gotoRefundPolicy'");
    target.tv_refundpolicy = Utils.castView(view, R.id.tv_refundpolicy, "field 'tv_refundpolicy'", TextView.class);
    viewRefundPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.gotoRefundPolicy();
      }
    });
    // These views have no click method, so only their fields are set.
    target.img_profile = Utils.findRequiredViewAsType(source, R.id.img_profile, "field 'img_profile'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.ll_visit = Utils.findRequiredViewAsType(source, R.id.ll_visit, "field 'll_visit'", LinearLayout.class);
    target.tv_errormsg = Utils.findRequiredViewAsType(source, R.id.tv_errormsg, "field 'tv_errormsg'", TextView.class);
  }

  @Override
  public void unbind() {
    HelpAndLegalActivity target = this.target;
    // A second unbind throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so the bindings count as released before the remaining steps run.
    this.target = null;

    target.tv_title = null;
    target.iv_home_back = null;
    target.tv_other_visit = null;
    target.tv_termofcondition = null;
    target.tv_faq = null;
    target.tv_privacypolicy = null;
    target.tv_refundpolicy = null;
    target.img_profile = null;
    target.tv_name = null;
    target.tv_time = null;
    target.ll_visit = null;
    target.tv_errormsg = null;

    // Removing the listeners drops the references they hold to the activity through the captured
    // target.
    viewHomeBack.setOnClickListener(null);
    viewHomeBack = null;
    viewOtherVisit.setOnClickListener(null);
    viewOtherVisit = null;
    viewTermOfCondition.setOnClickListener(null);
    viewTermOfCondition = null;
    viewFaq.setOnClickListener(null);
    viewFaq = null;
    viewPrivacyPolicy.setOnClickListener(null);
    viewPrivacyPolicy = null;
    viewRefundPolicy.setOnClickListener(null);
    viewRefundPolicy = null;
  }
}
