/*
 * Shows a web page in a WebView under a header title, both taken from the launching intent's
 * extras, and lets back step through the page history before closing the screen. onCreate sets the
 * layout, then initComponents binds views, reads the extras and starts loading; a please-wait
 * dialog is created afterwards and dismissed by the WebView client when a page finishes. Pause and
 * resume are passed on to the WebView.
 */
package com.developer.odoc.TermCondition;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;
import com.developer.odoc.utils.CommonFunctions;

import life.odoc.logger.Log;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TermConditionActivity extends ODocUIActivity {

	// <editor-fold defaultstate="collapsed" desc="Global Variable">
	String title, url;

	private ProgressDialog progressbar;
	private static final String TAG = "TermConditionActivity";

	// </editor-fold>

	@BindView(R.id.advancedWebView)
	WebView advancedWebView;

	// <editor-fold defaultstate="collapsed" desc="header Declare">

	@BindView(R.id.tv_title)
	TextView tv_title;

	@BindView(R.id.iv_home_back)
	ImageView iv_home_back;

	// </editor-fold>

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_term_condition);
		initComponents();
		// The dialog is built here, and onPageFinished dismisses it only if it is showing at that
		// moment.
		progressbar = CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	private void initComponents() {
		try {
			getSupportActionBar().hide();
			// Binding must follow setContentView, because the views are looked up in the content
			// set just before.
			ButterKnife.bind(this);

			// Without extras nothing loads and the title stays as laid out; a missing Title or url
			// key falls back to an empty string.
			if (getIntent().getExtras() != null) {

				title = getIntent().getExtras().containsKey("Title") ? getIntent().getExtras().getString("Title") : "";
				url = getIntent().getExtras().containsKey(Constants.url) ? getIntent().getExtras().getString(Constants.url) : "";
				tv_title.setText(title);

				// JavaScript is enabled for scripted pages, and setting a WebViewClient keeps link
				// navigation inside this WebView.
				advancedWebView.getSettings().setJavaScriptEnabled(true);
				advancedWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						if (progressbar.isShowing())
							progressbar.dismiss();
					}
				});
				advancedWebView.loadUrl(url);
			}

		} catch (Exception e) {
			Log.debug(TAG, "Failed to init", e);
		}
	}

	// <editor-fold defaultstate="collapsed" desc="ButterKnife Setting">

	@OnClick(R.id.iv_home_back)
	public void onBack() {
		onBackPressed();
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="control default method">

	@Override
	public void onBackPressed() {
		// Back first steps through pages visited in the WebView; only when no history is left does
		// it close the activity.
		if (advancedWebView.canGoBack()) {
			advancedWebView.goBack();
		} else {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		advancedWebView.onResume();
	}

	@Override
	public void onPause() {
		// The WebView is paused before the activity and resumed after it, the reverse order of the
		// two calls.
		advancedWebView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	// </editor-fold>
}
