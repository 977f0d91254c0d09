/*
 * Shows the user's saved payment options in seven lists, one per kind, and lets the user add them,
 * remove them or pick a default. All server work goes through PaymentIntentService: each request
 * is enqueued as an intent, and results come back as local broadcasts that onReceive routes, after
 * dismissing the current progress dialog. listPaymentOptions is the one place that rebuilds the
 * seven lists from a flat List<PaymentOption>. It also refreshes their adapters and decides which
 * sections are visible, using backend flags from the backendFlags preferences and two launch
 * extras. onCreate sets up views, preferences and adapters before the first listPaymentOptions
 * call, and registers the receiver before it requests data.
 */
package com.developer.odoc.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.payment.BankTransferPaymentOption;
import com.developer.odoc.Model.payment.CorporatePaymentOption;
import com.developer.odoc.Model.payment.DialogPaymentOption;
import com.developer.odoc.Model.payment.KokoPaymentOption;
import com.developer.odoc.Model.payment.MintPayPaymentOption;
import com.developer.odoc.Model.payment.OoredooPaymentOption;
import com.developer.odoc.Model.payment.PaymentOption;
import com.developer.odoc.Model.payment.StripePaymentOption;
import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;
import com.developer.odoc.adapter.payment.BankTransferPaymentOptionAdapter;
import com.developer.odoc.adapter.payment.CorporatePaymentOptionAdapter;
import com.developer.odoc.adapter.payment.DialogPaymentOptionAdapter;
import com.developer.odoc.adapter.payment.KokoPaymentOptionAdapter;
import com.developer.odoc.adapter.payment.MintPayPaymentOptionAdapter;
import com.developer.odoc.adapter.payment.OoredooPaymentOptionAdapter;
import com.developer.odoc.adapter.payment.PaymentOptionAdapter;
import com.developer.odoc.adapter.payment.StripePaymentOptionAdapter;
import com.developer.odoc.dialog.oDocQuestionDialog;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.payment.banktransfer.BankTransferActivity;
import com.developer.odoc.payment.corporate.AddCorporateActivity;
import com.developer.odoc.payment.dialog.AddDialogMobileActivity;
import com.developer.odoc.payment.koko.AddPaymentKokoActivity;
import com.developer.odoc.payment.mintpay.AddPaymentMintPayActivity;
import com.developer.odoc.payment.stripe.AddCardTutorialActivity;
import com.developer.odoc.services.PaymentIntentService;
import com.developer.odoc.services.oDocIntentService;
import com.developer.odoc.singleton.CleverTapSingleton;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.SwipeToDeleteCallback;

import java.util.ArrayList;
import java.util.List;

import life.odoc.logger.Log;

/**
 * Implements the oDocIntentServiceReciever callback; its onReceive handles every action registered
 * in onCreate.
 */
public class PaymentActivity extends ODocUIActivity implements oDocIntentService.oDocIntentServiceReciever {

    private static final String TAG = "PaymentActivity";
    /**
     * Public extra key that a caller sets to true to keep the bank transfer section hidden even in
     * the booking flow; onCreate reads it once into bankTransferHideIdentifier.
     */
    public static final String BANK_TRANSFER_HIDE_IDENTIFIER = "bankTransferHideIdentifier";

    /**
     * Section containers, one per payment kind; listPaymentOptions switches each between VISIBLE
     * and GONE.
     */
    protected LinearLayout llCardPaymentContainer;
    protected LinearLayout llDialogPaymentContainer;
    protected LinearLayout llOoredooPaymentContainer;
    protected LinearLayout llbanktransferContainer;
    protected LinearLayout llCorporateContainer;
    protected LinearLayout llKokoContainer;
    protected LinearLayout llMintPayContainer;
    protected LinearLayout ll_promo;
    /**
     * Add rows that start the add flows; ll_addcoporateaccount and ll_bank_transfer are also
     * hidden once an option of their kind is listed.
     */
    protected LinearLayout ll_addpaymentmethord;
    protected LinearLayout ll_adddialogpaymentmethord;
    protected LinearLayout ll_addooredoopaymentmethord;
    protected LinearLayout ll_addcoporateaccount;
    protected LinearLayout ll_bank_transfer;
    protected LinearLayout llKoko;
    protected LinearLayout llMintPay;
    /**
     * Each RecyclerView is bound to one adapter in setupRecyclerView.
     */
    protected RecyclerView rv_cardpaymentoptions;
    protected RecyclerView rv_dialogpaymentoptions;
    protected RecyclerView rv_ooredoopaymentoptions;
    protected RecyclerView rv_corporatepaymentoptions;
    protected RecyclerView rv_banktransferpaymentoptions;
    protected RecyclerView rvKokoPaymentOptions;
    protected RecyclerView rvMintPayPaymentOptions;
    protected TextView tv_payment_methord;
    protected TextView tv_dialog_payment_methord;
    protected TextView tv_ooredoo_payment_methord;
    protected TextView tv_corporateemail;
    protected TextView tv_bank_transfer_description;
    protected TextView tvKokoDescription;
    protected TextView tvMintPayDescription;

    /**
     * Each kind has a backing list and an adapter constructed with that same list instance, so
     * listPaymentOptions clears and refills the lists in place rather than reassigning them.
     */
    private List<StripePaymentOption> stripePaymentOptions;
    private StripePaymentOptionAdapter stripePaymentOptionAdapter;

    private List<DialogPaymentOption> dialogPaymentOptions;
    private DialogPaymentOptionAdapter dialogPaymentOptionAdapter;

    private List<OoredooPaymentOption> ooredooPaymentOptions;
    private OoredooPaymentOptionAdapter ooredooPaymentOptionAdapter;

    private List<CorporatePaymentOption> corporatePaymentOptions;
    private CorporatePaymentOptionAdapter corporatePaymentOptionAdapter;

    private List<BankTransferPaymentOption> bankTransferPaymentOptions;
    private BankTransferPaymentOptionAdapter bankTransferPaymentOptionAdapter;

    private List<KokoPaymentOption> kokoPaymentOptions;
    private KokoPaymentOptionAdapter kokoPaymentOptionAdapter;

    private List<MintPayPaymentOption> mintPayPaymentOptions;
    private MintPayPaymentOptionAdapter mintPayPaymentOptionAdapter;

    /**
     * True when the launching intent asked to hide bank transfer; stays false when that extra, or
     * the whole extras bundle, is absent.
     */
    private boolean bankTransferHideIdentifier;
    /**
     * Read from the confirmFragIdentifier extra; true marks the booking flow, which enables the
     * bank transfer section and selects the corporate account messages in onReceive.
     */
    private boolean requestFragIdentifier;
    /**
     * The backendFlags preferences, read for the IsPaymentEnabled flags and
     * bankTransferDescription; assigned in onCreate before any listPaymentOptions call.
     */
    private SharedPreferences preferences;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy.
     */
    private oDocIntentService.BroadcastReceiver mBroadcastReceiver;
    /**
     * Most recently created progress dialog; each request overwrites it, and onReceive dismisses
     * whichever one is current when a registered broadcast arrives.
     */
    private ProgressDialog mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = Modes.PaymentActivity_Mode;

        setContentView(R.layout.activity_payment);
        // getExtras() is null when the activity starts without extras; both flags then keep their
        // false defaults.
        if (getIntent().getExtras() != null) {
            requestFragIdentifier = getIntent().getExtras().getBoolean("confirmFragIdentifier",
                    false);
            bankTransferHideIdentifier = getIntent().getExtras().getBoolean(BANK_TRANSFER_HIDE_IDENTIFIER,
                    false);

        }
        initToolbar();

        // Must follow setContentView, because it looks up views in that layout.
        initViews();
        // Assigned before the cached list is shown below, because listPaymentOptions reads it
        // through shouldHide.
        preferences = getSharedPreferences("backendFlags", Context.MODE_PRIVATE);
        // Creates the per-kind lists and adapters; must run before listPaymentOptions, which
        // clears those lists.
        setupListViews();

        // Built around this activity as the callback and kept in a field so onDestroy can
        // unregister the same instance.
        mBroadcastReceiver = new oDocIntentService.BroadcastReceiver(this);

        // Registered before any request is enqueued, so replies can reach onReceive; only these
        // nine actions are delivered to this activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("PaymentIntentService.listPaymentOptions.success");
        filter.addAction("PaymentIntentService.paymentOptionsUpdated");
        filter.addAction("PaymentIntentService.deletePaymentOption.success");
        filter.addAction("PaymentIntentService.listPaymentOptions.fail");
        filter.addAction("PaymentIntentService.deletePaymentOption.fail");
        filter.addAction("PaymentIntentService.setDefaultPayment.fail");
        filter.addAction("PaymentIntentService.addPaymentOption.success");
        filter.addAction("PaymentIntentService.addPaymentOption.fail");
        filter.addAction("PaymentIntentService.corporateAccountChange");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, filter);

        // Shows the service's cached options at once if it has any, then asks for a fresh list; a
        // later listPaymentOptions.success broadcast rebuilds the lists again.
        List<PaymentOption> paymentOptions = PaymentIntentService.getPaymentOptionsCache();
        if (paymentOptions != null) {
            listPaymentOptions(paymentOptions);
        }

        requestListPaymentOptions();
    }

    /**
     * Binds every view field to the layout and wires each add row, and ll_promo, to its click
     * handler through method references.
     */
    private void initViews() {
        llCardPaymentContainer = findViewById(R.id.ll_card_payment_container);
        llDialogPaymentContainer = findViewById(R.id.ll_dialog_payment_container);
        llOoredooPaymentContainer = findViewById(R.id.ll_ooredoo_payment_container);
        llbanktransferContainer = findViewById(R.id.ll_banktransfer_container);
        llKokoContainer = findViewById(R.id.ll_koko_container);
        llMintPayContainer = findViewById(R.id.ll_mintpay_container);
        llCorporateContainer = findViewById(R.id.ll_corporate_container);
        rv_cardpaymentoptions = findViewById(R.id.rv_cardpaymentoptions);
        rv_dialogpaymentoptions = findViewById(R.id.rv_dialogpaymentoptions);
        rv_ooredoopaymentoptions = findViewById(R.id.rv_ooredoopaymentoptions);
        rv_corporatepaymentoptions = findViewById(R.id.rv_corporatepaymentoptions);
        rv_banktransferpaymentoptions = findViewById(R.id.rv_banktransferpaymentoptions);
        rvKokoPaymentOptions = findViewById(R.id.rv_koko_payment_options);
        rvMintPayPaymentOptions = findViewById(R.id.rv_mintpay_payment_options);
        ll_promo = findViewById(R.id.ll_promo);
        ll_addpaymentmethord = findViewById(R.id.ll_addpaymentmethord);
        ll_adddialogpaymentmethord = findViewById(R.id.ll_adddialogpaymentmethord);
        ll_addooredoopaymentmethord = findViewById(R.id.ll_addooredoopaymentmethord);
        ll_addcoporateaccount = findViewById(R.id.ll_addcoporateaccount);
        ll_bank_transfer = findViewById(R.id.ll_bank_transfer);
        llKoko = findViewById(R.id.ll_koko);
        llMintPay = findViewById(R.id.ll_mintpay);
        tv_payment_methord = findViewById(R.id.tv_payment_methord);
        tv_dialog_payment_methord = findViewById(R.id.tv_dialog_payment_methord);
        tv_ooredoo_payment_methord = findViewById(R.id.tv_ooredoo_payment_methord);
        tv_corporateemail = findViewById(R.id.tv_corporateemail);
        tv_bank_transfer_description = findViewById(R.id.tv_bank_transfer_description);
        tvKokoDescription = findViewById(R.id.tv_koko_description);
        tvMintPayDescription = findViewById(R.id.tv_mintpay_description);

        ll_adddialogpaymentmethord.setOnClickListener(this::gotoAddDialogPayment);
        ll_addpaymentmethord.setOnClickListener(this::gotoAddPayment);
        ll_addcoporateaccount.setOnClickListener(this::gotoAddCorporate);
        ll_promo.setOnClickListener(this::gotoPromo);
        ll_bank_transfer.setOnClickListener(this::goToBankTransfer);
        ll_addooredoopaymentmethord.setOnClickListener(this::gotoAddOoredooPayment);
        llKoko.setOnClickListener(this::onAddKokoPayment);
        llMintPay.setOnClickListener(this::onAddMintPayPayment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the overview event on every resume, including returns from the add screens, not
        // only after creation.
        AnalyticsSingleton.getInstance().logPaymentEvent("payment_overview", null);
    }

    /**
     * Enqueues a list request whose answer comes back as listPaymentOptions.success or .fail in
     * onReceive. An exception while creating the progress dialog is only logged, because the
     * request has already been queued.
     */
    private void requestListPaymentOptions() {

        Intent intent = new Intent(this, PaymentIntentService.class);
        intent.setAction("PaymentIntentService.listPaymentOptions");
        PaymentIntentService.enqueueWork(this, intent);

        try {
            mProgressBar = CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));

        } catch (Exception e) {
            Log.debug(TAG, e.toString());
        }
    }

    /**
     * Builds one list and one adapter per kind, each with a listener that turns a tap into a
     * default-payment request and a swipe into a delete confirmation. Every adapter must exist
     * before setupRecyclerView runs, because that method compares each adapter with
     * bankTransferPaymentOptionAdapter.
     */
    private void setupListViews() {
        stripePaymentOptions = new ArrayList<>();
        stripePaymentOptionAdapter = new StripePaymentOptionAdapter(
                this, stripePaymentOptions,
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                new PaymentOptionAdapter.OnUserActionListener<StripePaymentOption>() {
                    @Override
                    public void onItemTapped(StripePaymentOption item) {
                        updateDefaultPaymentOption(item);
                    }

                    @Override
                    public void onItemSwiped(StripePaymentOption item) {
                        deletePaymentOption(item);
                    }
                });

        dialogPaymentOptions = new ArrayList<>();
        dialogPaymentOptionAdapter = new DialogPaymentOptionAdapter(this, dialogPaymentOptions,
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                new PaymentOptionAdapter.OnUserActionListener<DialogPaymentOption>() {
                    @Override
                    public void onItemTapped(DialogPaymentOption item) {
                        updateDefaultPaymentOption(item);
                    }

                    @Override
                    public void onItemSwiped(DialogPaymentOption item) {
                        deletePaymentOption(item);
                    }
                });

        ooredooPaymentOptions = new ArrayList<>();
        ooredooPaymentOptionAdapter = new OoredooPaymentOptionAdapter(this, ooredooPaymentOptions,
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                new PaymentOptionAdapter.OnUserActionListener<OoredooPaymentOption>() {
                    @Override
                    public void onItemTapped(OoredooPaymentOption item) {
                        updateDefaultPaymentOption(item);
                    }

                    @Override
                    public void onItemSwiped(OoredooPaymentOption item) {
                        deletePaymentOption(item);
                    }
                });

        corporatePaymentOptions = new ArrayList<>();
        corporatePaymentOptionAdapter = new CorporatePaymentOptionAdapter(this, corporatePaymentOptions,
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                new PaymentOptionAdapter.OnUserActionListener<CorporatePaymentOption>() {
                    // Tapping a corporate option does nothing, so a corporate account is never
                    // made default from this screen; it can only be swiped for deletion.
                    @Override
                    public void onItemTapped(CorporatePaymentOption item) {

                    }

                    @Override
                    public void onItemSwiped(CorporatePaymentOption item) {
                        deletePaymentOption(item);
                    }
                });

        bankTransferPaymentOptions = new ArrayList<>();
        bankTransferPaymentOptionAdapter = new BankTransferPaymentOptionAdapter(this, bankTransferPaymentOptions,
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                new PaymentOptionAdapter.OnUserActionListener<BankTransferPaymentOption>() {

                    @Override
                    public void onItemTapped(BankTransferPaymentOption item) {
                        updateDefaultPaymentOption(item);
                    }

                    @Override
                    public void onItemSwiped(BankTransferPaymentOption item) {
                        deletePaymentOption(item);
                    }
                });

        kokoPaymentOptions = new ArrayList<>();
        kokoPaymentOptionAdapter = new KokoPaymentOptionAdapter(this, kokoPaymentOptions,
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                new PaymentOptionAdapter.OnUserActionListener<KokoPaymentOption>() {
                    @Override
                    public void onItemTapped(KokoPaymentOption item) {
                        updateDefaultPaymentOption(item);
                    }

                    @Override
                    public void onItemSwiped(KokoPaymentOption item) {
                        deletePaymentOption(item);
                    }
                });

        mintPayPaymentOptions = new ArrayList<>();
        mintPayPaymentOptionAdapter = new MintPayPaymentOptionAdapter(this, mintPayPaymentOptions,
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                new PaymentOptionAdapter.OnUserActionListener<MintPayPaymentOption>() {
                    @Override
                    public void onItemTapped(MintPayPaymentOption item) {
                        updateDefaultPaymentOption(item);
                    }

                    @Override
                    public void onItemSwiped(MintPayPaymentOption item) {
                        deletePaymentOption(item);
                    }
                });

        // bankTransferPaymentOptionAdapter is already assigned at this point, so the comparison
        // inside setupRecyclerView recognises it and leaves the bank transfer list without swipe
        // handling.
        setupRecyclerView(rv_cardpaymentoptions, stripePaymentOptionAdapter);
        setupRecyclerView(rv_dialogpaymentoptions, dialogPaymentOptionAdapter);
        setupRecyclerView(rv_ooredoopaymentoptions, ooredooPaymentOptionAdapter);
        setupRecyclerView(rv_corporatepaymentoptions, corporatePaymentOptionAdapter);
        setupRecyclerView(rv_banktransferpaymentoptions, bankTransferPaymentOptionAdapter);
        setupRecyclerView(rvKokoPaymentOptions, kokoPaymentOptionAdapter);
        setupRecyclerView(rvMintPayPaymentOptions, mintPayPaymentOptionAdapter);
    }

    /**
     * Gives the list a vertical LinearLayoutManager, the adapter and a divider between rows, and
     * adds swipe-to-delete to every list except bank transfer.
     */
    private void setupRecyclerView(RecyclerView view, PaymentOptionAdapter adapter) {

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        view.setLayoutManager(linearLayoutManager);

        view.setAdapter(adapter);

        // Bank transfer options cannot be swiped away
        if (!adapter.equals(bankTransferPaymentOptionAdapter)) {
            SwipeToDeleteCallback swipeHandler = new SwipeToDeleteCallback(this) {
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is
                    // being rebound; the value goes to notifyDeleteRecord unchanged.
                    adapter.notifyDeleteRecord(viewHolder.getAdapterPosition());
                }
            };

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
            itemTouchHelper.attachToRecyclerView(view);
        }


        // Tells RecyclerView that changes to the adapter's content do not change the view's own
        // size, so it can skip relaying out the container.
        view.setHasFixedSize(true);
        view.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

    }

    /**
     * Logs the choice, then asks the service to make this option the default; only the failure
     * reply has a handler in onReceive, which shows a server-error toast. The option travels under
     * the extra key named deletePaymentOption.data, the same key the delete request uses.
     */
    private void updateDefaultPaymentOption(PaymentOption paymentOption) {
        AnalyticsSingleton.getInstance().logPaymentEvent("payment_default", paymentOption);
        Intent intent = new Intent(this, PaymentIntentService.class);
        intent.setAction("PaymentIntentService.setDefaultPayment");
        intent.putExtra("PaymentIntentService.deletePaymentOption.data", paymentOption);
        try {
            mProgressBar = CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));

        } catch (Exception e) {
            Log.debug(TAG, e.toString());
        }
        PaymentIntentService.enqueueWork(this, intent);
    }

    /**
     * Nothing is sent until the user confirms in oDocQuestionDialog. Yes logs the removal,
     * enqueues a delete request, creates the progress dialog and closes the question; No only
     * cancels it.
     */
    private void deletePaymentOption(PaymentOption paymentOption) {

        final oDocQuestionDialog dialog = new oDocQuestionDialog(this);

        dialog.onYes(v -> {
            AnalyticsSingleton.getInstance().logPaymentEvent("payment_removed", paymentOption);
            Intent intent = new Intent(this, PaymentIntentService.class);
            intent.setAction("PaymentIntentService.deletePaymentOption");
            intent.putExtra("PaymentIntentService.deletePaymentOption.data", paymentOption);
            PaymentIntentService.enqueueWork(this, intent);

            try {
                mProgressBar = CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));

            } catch (Exception e) {
                Log.debug(TAG, e.toString());
            }
            dialog.dismiss();
        });

        dialog.onNo(v -> {
            dialog.cancel();
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration made in onCreate.
        mBroadcastReceiver.unRegister(this);
    }

    /**
     * Hides the toolbar title and shows an up arrow from ic_back_arrow tinted black; SRC_ATOP
     * keeps the arrow's shape and replaces its colour.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = AppCompatResources.getDrawable(this, R.drawable.ic_back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Only the up button has an action, but true is returned for every item, so this method
        // consumes all menu selections.
        if (i == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK with an empty intent, whether or not anything changed, so the
        // caller cannot tell from the result alone.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Opens the card add flow only when CommonFunctions reports internet access; offline, the tap
     * does nothing. Request code 7 makes onActivityResult reload the list when that flow returns
     * RESULT_OK.
     */
    public void gotoAddPayment(View view) {
        try {
            if (CommonFunctions.isInternetAvailable(this)) {
                Intent intent = new Intent(this, AddCardTutorialActivity.class);
                intent.putExtra(Constants.frorm, 1);
                startActivityForResult(intent, 7);
            }
        } catch (Exception ex) {
            Log.debug(TAG, "Failed to add stripe payment", ex);
        }
    }

    /**
     * Same internet check and request code 7 as gotoAddPayment, so a successful add here also
     * triggers a reload.
     */
    public void gotoAddDialogPayment(View view) {
        try {
            if (CommonFunctions.isInternetAvailable(this)) {

                Intent intent = new Intent(this, AddDialogMobileActivity.class);
                intent.putExtra(Constants.frorm, 1);
                startActivityForResult(intent, 7);
            }
        } catch (Exception ex) {
            Log.debug(TAG, "Failed to add Dialog payment", ex);
        }
    }

    /**
     * Started without a result, so returning from it never triggers the request-code-7 reload in
     * onActivityResult; the same holds for onAddKokoPayment, onAddMintPayPayment and
     * gotoAddCorporate.
     */
    public void goToBankTransfer(View view) {

        Intent intent = new Intent(this, BankTransferActivity.class);
        startActivity(intent);
    }

    public void onAddKokoPayment(View view) {
        Intent intent = new Intent(this, AddPaymentKokoActivity.class);
        startActivity(intent);
    }

    public void onAddMintPayPayment(View view) {
        Intent intent = new Intent(this, AddPaymentMintPayActivity.class);
        startActivity(intent);
    }

    /**
     * Adds an option of this kind without a separate screen. After the user confirms a message
     * built with their mobile number, an empty OoredooPaymentOption is sent as an addPaymentOption
     * request. The outcome arrives as addPaymentOption.success or .fail in onReceive; Cancel
     * closes the dialog and sends nothing.
     */
    public void gotoAddOoredooPayment(View view) {
        new AlertDialog.Builder(this)
                .setMessage(getString(
                        R.string.payment_ooredoo_add_confirmation,
                        CommonFunctions.getPatientDetail(this).getUser().getMobile()))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    final OoredooPaymentOption ooredooPaymentOption =
                            new OoredooPaymentOption();

                    Intent intent = new Intent(this, PaymentIntentService.class);
                    intent.setAction("PaymentIntentService.addPaymentOption");
                    intent.putExtra("PaymentIntentService.addPaymentOption.data", ooredooPaymentOption);
                    // Kept in mProgressBar so that onReceive dismisses it when the add result
                    // arrives.
                    mProgressBar = CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
                    mProgressBar.show();
                    PaymentIntentService.enqueueWork(this, intent);
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                })
                .show();
    }

    public void gotoAddCorporate(View view) {
        Intent intent = new Intent(this, AddCorporateActivity.class);
        startActivity(intent);
    }

    public void gotoPromo(View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reached only from the two add flows that use request code 7; a cancelled add, or no
        // internet on return, skips the reload.
        if ((resultCode == RESULT_OK && requestCode == 7)) {
            try {
                if (CommonFunctions.isInternetAvailable(this)) {
                    requestListPaymentOptions();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Rebuilds all seven lists from the flat list, placing each option by its runtime type and
     * dropping options of any other type. It then notifies every adapter and recomputes section
     * visibility. A section is shown when it has options or when its backend flag enables it; bank
     * transfer also needs the booking flow.
     */
    private void listPaymentOptions(List<PaymentOption> paymentOptions) {

        stripePaymentOptions.clear();
        dialogPaymentOptions.clear();
        ooredooPaymentOptions.clear();
        corporatePaymentOptions.clear();
        bankTransferPaymentOptions.clear();
        kokoPaymentOptions.clear();
        mintPayPaymentOptions.clear();

        // Example: two StripePaymentOption items and one CorporatePaymentOption give
        // stripePaymentOptions two rows and corporatePaymentOptions one, and leave the other five
        // lists empty.
        for (PaymentOption paymentOption : paymentOptions) {
            if (paymentOption instanceof StripePaymentOption) {
                stripePaymentOptions.add((StripePaymentOption) paymentOption);
            } else if (paymentOption instanceof DialogPaymentOption) {
                dialogPaymentOptions.add((DialogPaymentOption) paymentOption);
            } else if (paymentOption instanceof OoredooPaymentOption) {
                ooredooPaymentOptions.add((OoredooPaymentOption) paymentOption);
            } else if (paymentOption instanceof CorporatePaymentOption) {
                corporatePaymentOptions.add((CorporatePaymentOption) paymentOption);
            } else if (paymentOption instanceof BankTransferPaymentOption) {
                bankTransferPaymentOptions.add((BankTransferPaymentOption) paymentOption);
            } else if (paymentOption instanceof KokoPaymentOption) {
                kokoPaymentOptions.add((KokoPaymentOption) paymentOption);
            } else if (paymentOption instanceof MintPayPaymentOption) {
                mintPayPaymentOptions.add((MintPayPaymentOption) paymentOption);
            }
        }

        stripePaymentOptionAdapter.notifyDataSetChanged();
        dialogPaymentOptionAdapter.notifyDataSetChanged();
        ooredooPaymentOptionAdapter.notifyDataSetChanged();
        corporatePaymentOptionAdapter.notifyDataSetChanged();
        bankTransferPaymentOptionAdapter.notifyDataSetChanged();
        kokoPaymentOptionAdapter.notifyDataSetChanged();
        mintPayPaymentOptionAdapter.notifyDataSetChanged();

        // The add-corporate row is offered only while no corporate option is listed.
        if (corporatePaymentOptionAdapter.getItemCount() > 0) {
            ll_addcoporateaccount.setVisibility(View.GONE);
        } else {
            ll_addcoporateaccount.setVisibility(View.VISIBLE);
        }

        // Example for the card section: no saved cards with its IsPaymentEnabled flag false or
        // missing hides it; one saved card keeps it visible even with the flag off.
        llCardPaymentContainer.setVisibility(shouldHide(stripePaymentOptions, "Stripe") ? View.GONE : View.VISIBLE);
        llDialogPaymentContainer.setVisibility(shouldHide(dialogPaymentOptions, "Dialog") ? View.GONE : View.VISIBLE);
        llOoredooPaymentContainer.setVisibility(shouldHide(ooredooPaymentOptions, "Ooredoo") ? View.GONE : View.VISIBLE);
        llCorporateContainer.setVisibility(shouldHide(corporatePaymentOptions, "Corporate") ? View.GONE : View.VISIBLE);
        llKokoContainer.setVisibility(shouldHide(kokoPaymentOptions, "Koko") ? View.GONE : View.VISIBLE);
        llMintPayContainer.setVisibility(shouldHide(mintPayPaymentOptions, "MintPay") ? View.GONE : View.VISIBLE);

        // Bank transfer is only offered from the booking flow
        if ( requestFragIdentifier && !bankTransferHideIdentifier  ) {
            llbanktransferContainer.setVisibility(shouldHide(bankTransferPaymentOptions, "BankTransfer") ? View.GONE : View.VISIBLE);
        } else {
            // Outside the booking flow, or when the caller asked to hide it, the section is hidden
            // even if bank transfer options exist or the flag is on.
            llbanktransferContainer.setVisibility(View.GONE);
        }
        // Checked after the assignments above, so it reflects this call's decision; the add row
        // and the description appear only when the section is shown and has no saved bank transfer
        // option.
        if (llbanktransferContainer.getVisibility() == View.VISIBLE) {
            if (bankTransferPaymentOptionAdapter.getItemCount() > 0) {
                ll_bank_transfer.setVisibility(View.GONE);
                tv_bank_transfer_description.setVisibility(View.GONE);
            } else {
                ll_bank_transfer.setVisibility(View.VISIBLE);
                tv_bank_transfer_description.setVisibility(View.VISIBLE);
                // A missing key yields the sentinel Undefined, and the text view then keeps its
                // current text. The stored value is parsed as HTML: API 24 and above use the
                // compact-mode overload, older versions the single-argument form.
                String bankTransferDescription = preferences.getString("bankTransferDescription",
                        "Undefined");
                if (bankTransferDescription != null && !bankTransferDescription.equals("Undefined")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // SDK >= 24
                        tv_bank_transfer_description.setText(Html.fromHtml(bankTransferDescription,
                                Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        tv_bank_transfer_description.setText(Html.fromHtml(bankTransferDescription));
                    }
                }
            }
        }
    }

    /**
     * True only when the list is empty and the preference named IsPaymentEnabled plus the type
     * name is false or absent; for example, paymentType "Corporate" reads
     * IsPaymentEnabledCorporate.
     */
    private <E extends PaymentOption> boolean shouldHide(List<E> paymentList, String paymentType) {
        return paymentList.isEmpty() && !preferences.getBoolean("IsPaymentEnabled" + paymentType,
                false);
    }

    /**
     * Every registered action first dismisses the current progress dialog, whether or not it
     * belongs to the request that finished.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (null != mProgressBar) {
            mProgressBar.dismiss();
        }

        switch (action) {
            // The list arrives as a serialized extra and fully replaces what is shown.
            case "PaymentIntentService.listPaymentOptions.success":
                //noinspection unchecked
                List<PaymentOption> paymentOptions
                        = (List<PaymentOption>) intent.getSerializableExtra(
                        "PaymentIntentService.listPaymentOptions.data");
                listPaymentOptions(paymentOptions);
                break;

            // Same rebuild as a fresh list, but read from the paymentOptionsUpdated.data extra.
            case "PaymentIntentService.paymentOptionsUpdated":
                //noinspection unchecked
                List<PaymentOption> paymentOptions1
                        = (List<PaymentOption>) intent.getSerializableExtra(
                        "PaymentIntentService.paymentOptionsUpdated.data");
                listPaymentOptions(paymentOptions1);
                break;

            // Only a toast; the removed option stays in the lists until a list or options-updated
            // broadcast rebuilds them.
            case "PaymentIntentService.deletePaymentOption.success":
                Toast.makeText(this, getString(R.string.payment_activity_done_toast),
                        Toast.LENGTH_SHORT).show();
                break;

            // A failed list request and a failed delete both fall through to the same server-error
            // toast.
            case "PaymentIntentService.listPaymentOptions.fail":
            case "PaymentIntentService.deletePaymentOption.fail":
                Toast.makeText(this, R.string.msg_server_error,
                        Toast.LENGTH_SHORT).show();
                break;

            case "PaymentIntentService.setDefaultPayment.fail":
                Toast.makeText(this, R.string.msg_server_error,
                        Toast.LENGTH_SHORT).show();
                break;

            // The type string is reported to CleverTapSingleton first. Calling equals on the
            // literal makes a missing type safe: it just skips the success dialog for the kind
            // added by gotoAddOoredooPayment, which shows the user's mobile number.
            case "PaymentIntentService.addPaymentOption.success":
                final String paymentType = intent.getStringExtra(
                        "PaymentIntentService.addPaymentOption.success.type");
                CleverTapSingleton.getInstance().addedPaymentOption(paymentType);
                if (
                        "Ooredoo".equals(
                                intent.getStringExtra("PaymentIntentService.addPaymentOption.success.type")
                        )
                ) {
                    showAlertDialog(
                            getString(
                                    R.string.payment_ooredoo_add_success,
                                    CommonFunctions.getPatientDetail(this).getUser().getMobile()
                            ),
                            getString(R.string.ok),
                            ((dialog, which) -> dialog.dismiss())
                    );
                }
                break;

            // The dialog text is the fail extra exactly as the service sent it.
            case "PaymentIntentService.addPaymentOption.fail":
                showAlertDialog(
                        intent.getStringExtra("PaymentIntentService.addPaymentOption.fail.data"),
                        getString(R.string.ok),
                        ((dialog, which) -> dialog.dismiss())
                );
                break;

            // Any type other than Added is handled as a removal. The booking flow gets the OK
            // label and its own message; otherwise the button reads refresh now. Either button
            // dismisses the dialog and then moves to NavigationActivity through
            // CommonFunctions.changeactivity.
            case "PaymentIntentService.corporateAccountChange":
                String strButton, strMsg;

                if (intent.getStringExtra("type").equals("Added")) {
                    if (requestFragIdentifier) {              //For Booking Flow
                        strButton =
                                getResources().getString(R.string.label_ok);
                        strMsg =
                                getResources().getString(R.string.payment_activity_corporate_account_add_msg_via_booking_flow);
                    } else {                                  //For Me Frag
                        strButton =
                                getResources().getString(R.string.refresh_now);
                        strMsg =
                                getResources().getString(R.string.payment_activity_corporate_account_add_msg_via_me_frag);
                    }
                } else {
                    if (requestFragIdentifier) {              //For Booking Flow
                        strButton =
                                getResources().getString(R.string.label_ok);
                        strMsg =
                                getResources().getString(R.string.payment_activity_corporate_account_delete_msg_via_booking_flow);
                    } else {                                  //For Me Frag
                        strButton =
                                getResources().getString(R.string.refresh_now);
                        strMsg =
                                getResources().getString(R.string.payment_activity_corporate_account_delete_msg_via_me_frag);
                    }
                }

                showAlertDialog(
                        strMsg,
                        strButton,
                        ((dialog, which) -> {
                            dialog.dismiss();

                            //Exit Quit BookingFlow and Refresh
                            CommonFunctions.changeactivity(PaymentActivity.this, NavigationActivity.class);
                        })
                );
                break;

        }
    }

    /**
     * Shows a dialog that can be closed only with its single button, because back presses and
     * outside taps are disabled. The message view is looked up after show(), once the dialog's
     * content exists; the null check covers a layout without android.R.id.message.
     */
    private void showAlertDialog(
            String message,
            String okString,
            DialogInterface.OnClickListener onOKListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setMessage(message)
                .setPositiveButton(okString, onOKListener).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        TextView messageTextView = alertDialog.findViewById(android.R.id.message);
        if (messageTextView != null) {
            messageTextView.setGravity(Gravity.CENTER);
        }
    }
}
