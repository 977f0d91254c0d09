/*
 * Collects a national ID number and a date of birth, asks for confirmation in a bottom sheet, and
 * hands the resulting BankTransferPaymentOption to PaymentIntentService. Its outcome comes back as
 * a local broadcast, which onReceive turns into either RESULT_OK plus finish or an error toast.
 * The continue button stays half transparent and unclickable until both fields hold text. The NIC
 * watcher and the date popup's OK button each recheck the other field, because the date field has
 * no watcher of its own. The receiver registered in onCreate is released in onDestroy, and
 * progressDialog is shared between the Yes handler that creates it and onReceive that dismisses
 * it.
 */
package com.developer.odoc.payment.banktransfer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.Model.payment.BankTransferPaymentOption;
import com.developer.odoc.R;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.services.PaymentIntentService;
import com.developer.odoc.services.oDocIntentService;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.LanguageHelper;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import life.odoc.logger.Log;

public class BankTransferActivity extends AppCompatActivity implements oDocIntentService.oDocIntentServiceReciever {
    private static final String TAG = "BankTransferActivity";

    @BindView(R.id.activity_bank_transfer_nic)
    protected EditText nicInput;
    @BindView(R.id.activity_bank_transfer_dob)
    protected EditText dobInput;
    @BindView(R.id.bankTransferDescription)
    protected TextView tvBankTransferDescription;
    @BindView(R.id.tv_nic)
    protected TextView tvNic;
    @BindView(R.id.tv_dob)
    protected TextView tvDateOfBirth;
    @BindView(R.id.continue_bank_transfer)
    protected Button continueBtn;

    private RelativeLayout parentLayout;
    private SharedPreferences preferences;
    private PopupWindow popupWindow;
    private ProgressDialog progressDialog;
    private Dialog bankTransferConfirmationDialog;
    private BankTransferPaymentOption bankTransferPaymentOption;
    /**
     * Listens for the add-payment-option success and fail actions, then forwards them to this
     * activity's onReceive.
     */
    private oDocIntentService.BroadcastReceiver myBroadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_transfer);
        initToolbar();
        ButterKnife.bind(this);

        myBroadcastReceiver = new oDocIntentService.BroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("PaymentIntentService.addPaymentOption.fail");
        filter.addAction("PaymentIntentService.addPaymentOption.success");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app through
        // the same manager arrive. The matching release is unRegister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver, filter);

        preferences = getSharedPreferences("backendFlags", Context.MODE_PRIVATE);
        // "Undefined" is a sentinel default. The layout's description text is replaced only when
        // the backend flag has actually been stored.
        String bankTransferDescription = preferences.getString("bankTransferDescription", "Undefined");
        parentLayout = findViewById(R.id.bank_transfer_layout);

        // The two-argument Html.fromHtml exists from API 24 (N). Older devices use the
        // single-argument form, which has no mode flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvNic.setText(Html.fromHtml(getString(R.string.bank_transfer_nic_number), Html.FROM_HTML_MODE_LEGACY));
            tvDateOfBirth.setText(Html.fromHtml(getString(R.string.bank_transfer_date_of_birth), Html.FROM_HTML_MODE_LEGACY));
            if (bankTransferDescription != null && !bankTransferDescription.equals("Undefined")) {
                tvBankTransferDescription.setText(Html.fromHtml(bankTransferDescription, Html.FROM_HTML_MODE_COMPACT));
            }
        } else {
            tvNic.setText(Html.fromHtml(getString(R.string.bank_transfer_nic_number)));
            tvDateOfBirth.setText(Html.fromHtml(getString(R.string.bank_transfer_date_of_birth)));
            if (bankTransferDescription != null && !bankTransferDescription.equals("Undefined")) {
                tvBankTransferDescription.setText(Html.fromHtml(bankTransferDescription));
            }
        }

        // Continue Button disabled at start
        continueBtn.setClickable(false);

        Drawable background = continueBtn.getBackground();
        // 128 of 255 is roughly half opacity, the disabled look. The handlers below switch between
        // 128 and 255 together with clickability.
        background.setAlpha(128);

        nicInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables only when both fields are non-empty. For example, typing into NIC while
                // the date is still blank keeps the button disabled, and clearing NIC disables it
                // again whatever the date holds.
                if (s.length() > 0) {
                    if (dobInput.getText().length() > 0) {
                        continueBtn.setClickable(true);
                        // Reset background to original
                        Drawable background = continueBtn.getBackground();
                        background.setAlpha(255);
                    }
                } else {
                    continueBtn.setClickable(false);
                    Drawable background = continueBtn.getBackground();
                    background.setAlpha(128);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dobInput.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // hide virtual keyboard
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus() returns null when no view has focus. The resulting
                    // exception is logged, and the popup still opens.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    Log.debug(TAG, e.toString());
                }

                // inflate the layout of the popup window
                LayoutInflater dobLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View popup = dobLayoutInflater.inflate(R.layout.layout_add_dob, null);

                // create the popup window
                int width = LinearLayout.LayoutParams.WRAP_CONTENT;
                int height = LinearLayout.LayoutParams.WRAP_CONTENT;
                // A new PopupWindow replaces the field on each tap, and the OK and Cancel handlers
                // dismiss whichever one the field holds at that moment.
                popupWindow = new PopupWindow(popup, width, height);

                popupWindow.setElevation(5.0f);

                // Initialize the DatePicker
                final SingleDateAndTimePicker singleDateAndTimePicker = popup.findViewById(R.id.dp_bithdate);
                // Hour, minute and AM/PM columns are turned off, leaving year, month and day.
                // setMustBeOnFuture(false) allows past dates, as a birth date needs.
                singleDateAndTimePicker.setIsDayPicker(false);
                singleDateAndTimePicker.setMustBeOnFuture(false);
                singleDateAndTimePicker.setIsHour(false);
                singleDateAndTimePicker.setIsminute(false);
                singleDateAndTimePicker.setIsAmPm(false);
                singleDateAndTimePicker.setIsYear(true);
                singleDateAndTimePicker.setIsMonth(true);
                singleDateAndTimePicker.setIsSingleDay(true);

                // Add action to buttons
                Button okButton = popup.findViewById(R.id.add_dob_ok_btn);
                Button cancelButton = popup.findViewById(R.id.add_dob_cancel_btn);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Formats the picked date as, for example, 1990-03-07. This string is what
                        // gets sent as the date of birth.
                        dobInput.setText(DateFormat.format("yyyy-MM-dd", singleDateAndTimePicker.getDate()).toString());
                        popupWindow.dismiss();
                        // Setting the date text fires no watcher, so the NIC check is repeated
                        // here to update the button.
                        if (nicInput.getText().length() > 0) {
                            continueBtn.setClickable(true);
                            // Reset background to original
                            Drawable background = continueBtn.getBackground();
                            background.setAlpha(255);
                        } else {
                            continueBtn.setClickable(false);
                            Drawable background = continueBtn.getBackground();
                            background.setAlpha(128);
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel popup window
                        popupWindow.dismiss();
                    }
                });

                // Dismiss the popup window when touched outside
                popupWindow.setOutsideTouchable(true);
                // Focusable plus outside-touchable lets a tap outside the popup dismiss it without
                // picking a date.
                popupWindow.setFocusable(true);
                // Show popup window
                popupWindow.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        myBroadcastReceiver.unRegister(this);
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The title is hidden and the up arrow shown; its tap reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable upArrow = AppCompatResources.getDrawable(this, R.drawable.ic_back_arrow);
        // Tints the back-arrow drawable black before it becomes the up indicator.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context passes through LanguageHelper.updateLocale before attaching, so this
        // activity's resources resolve through the context it returns.
        super.attachBaseContext(LanguageHelper.updateLocale(newBase));
    }

    @OnClick(R.id.continue_bank_transfer)
    public void continueBankTransfer() {
        String nic = nicInput.getText().toString();
        String dob = dobInput.getText().toString();
        // Validation repeats here with a toast per missing field, even though the button's enabled
        // state already tracks both fields.
        if (nic.length() == 0) {
            Toast.makeText(this, "NIC number is required!", Toast.LENGTH_SHORT).show();
        } else if (dob.length() == 0) {
            Toast.makeText(this, "Date of Birth is required!", Toast.LENGTH_SHORT).show();
        } else {
            confirmBankTransfer();
        }
    }

    /**
     * Handles the toolbar back button.
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu item is passed on to other handlers.
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Handles the two actions registered in onCreate. progressDialog is created in the Yes handler
     * of confirmBankTransfer, which enqueues the work that produces these broadcasts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            switch (intent.getAction()) {

                case "PaymentIntentService.addPaymentOption.success": {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Fire Analytics
                    AnalyticsSingleton.getInstance().logPaymentEvent("payment_added", bankTransferPaymentOption);
                    // RESULT_OK tells the launching activity that a bank-transfer option was
                    // added.
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                }

                case "PaymentIntentService.addPaymentOption.fail": {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The service's error text arrives under this extra key. The activity stays
                    // open, so the user can correct the input and retry.
                    String errorMessage = intent.getStringExtra("PaymentIntentService.addPaymentOption.fail.data");
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    }

    /**
     * Shows a bottom-sheet dialog and, on Yes, builds the payment option from the current field
     * text and enqueues it. Any exception while building the dialog is caught and logged, so
     * nothing is shown.
     */
    public void confirmBankTransfer() {
        try {
            String prefixMsg;
            // When CommonFunctions.isInternetAvailable reports false, this returns silently
            // without showing a dialog.
            if (!CommonFunctions.isInternetAvailable(this)) {
                return;
            }
            bankTransferConfirmationDialog = new Dialog(this, R.style.DialogSlideAnim);
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.content_bottom_sheet, null);
            bankTransferConfirmationDialog.setContentView(layout);
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            // The dialog's current window attributes are copied first, so only width, height and
            // gravity change. Together they pin a full-width sheet to the bottom of the screen.
            wmlp.copyFrom(bankTransferConfirmationDialog.getWindow()
                    .getAttributes());
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.gravity = Gravity.BOTTOM;
            bankTransferConfirmationDialog.getWindow()
                    .setAttributes(wmlp);

            ImageView icon = layout.findViewById(R.id.img_question);
            icon.setImageResource(R.drawable.question);
            TextView txt = layout.findViewById(R.id.deleteMsg);
            prefixMsg = getString(R.string.bank_transfer_confirmation_dialog_text);
            txt.setText(prefixMsg);
            Button no = layout.findViewById(R.id.btn_delete_no);
            Button yes = layout.findViewById(R.id.btn_delete_yes);
            // One listener serves both buttons and branches on the clicked view's id.
            View.OnClickListener clickListener = v -> {
                switch (v.getId()) {
                    case R.id.btn_delete_yes:
                        // The dialog closes before the work is queued. The progress dialog then
                        // covers the wait until onReceive dismisses it.
                        bankTransferConfirmationDialog.cancel();
                        bankTransferPaymentOption = new BankTransferPaymentOption();
                        bankTransferPaymentOption.setNic(nicInput.getText().toString());
                        bankTransferPaymentOption.setDateOfBirth(dobInput.getText().toString());
                        Intent paymentServiceAddPaymentOptionIntent = new Intent(this, PaymentIntentService.class);
                        paymentServiceAddPaymentOptionIntent.setAction("PaymentIntentService.addPaymentOption");
                        paymentServiceAddPaymentOptionIntent.putExtra("PaymentIntentService.addPaymentOption.data", bankTransferPaymentOption);
                        progressDialog = CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
                        progressDialog.show();
                        // The service gets the option under the ".data" extra together with the
                        // addPaymentOption action, and answers through the broadcasts handled in
                        // onReceive.
                        PaymentIntentService.enqueueWork(this, paymentServiceAddPaymentOptionIntent);
                        break;

                    case R.id.btn_delete_no:
                        bankTransferConfirmationDialog.cancel();
                        break;

                    default:
                        break;

                }
            };
            no.setOnClickListener(clickListener);
            yes.setOnClickListener(clickListener);
            bankTransferConfirmationDialog.show();
        } catch (Exception e) {
            Log.debug(TAG, "Failed to show logout confirmation", e);
        }
    }
}
