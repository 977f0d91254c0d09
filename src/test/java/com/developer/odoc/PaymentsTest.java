/*
 * Exercises the payment-method screens, reached from the Me tab or opened with the extras a
 * booking's payment row gives. Each change is checked in the stub server's stored options, read
 * through getPaymentOptions(ANN). The class registers the TestApp.Jobs shadow, and add() expects
 * the work enqueued to PaymentIntentService to be done by the idle that follows. That lets tests
 * seed options without filling in a form. Form tests first submit bad input and check that nothing
 * reached the server, then submit valid input and check the stored type and OptionData fields.
 */
package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Model.payment.CorporatePaymentOption;
import com.developer.odoc.Model.payment.KokoPaymentOption;
import com.developer.odoc.Model.payment.PaymentOption;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.payment.PaymentActivity;
import com.developer.odoc.services.PaymentIntentService;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.List;

/** Payment methods from the Me tab: the list by section, the default, deleting, and adding each type. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.Jobs.class)
public class PaymentsTest extends TestApp.ServerTest {
    /**
     * All options are added for this user, and several tests expect the stored or shown mobile
     * number to equal it.
     */
    private static final String ANN = "+94771234567";

    @Test
    public void theListShowsTheSwitchedOnSectionsATapSetsTheDefaultASwipeDeletesAfterTheQuestion() throws Exception {
        Activity screen = paymentMethods();
        for (int section : new int[]{R.id.ll_card_payment_container, R.id.ll_dialog_payment_container,
                R.id.ll_corporate_container, R.id.ll_koko_container, R.id.ll_mintpay_container}) {
            // Each of these sections is shown when its payment type is switched on by the
            // configuration.
            assertTrue(screen.findViewById(section).isShown());
        }
        // Ooredoo is not switched on in the configuration, and bank transfer is offered only from a booking.
        assertFalse(screen.findViewById(R.id.ll_ooredoo_payment_container).isShown());
        assertFalse(screen.findViewById(R.id.ll_banktransfer_container).isShown());

        // Both options are added through the payment service, not the form, so the test starts
        // straight at the list.
        addKoko(screen, "+94771234567");
        addKoko(screen, "+94772345678");
        RecyclerView rows = screen.findViewById(R.id.rv_koko_payment_options);
        // getChildCount counts laid-out rows. Here both rows fit on the screen, so it equals the
        // number of options.
        assertEquals(2, rows.getChildCount());
        // The first option added becomes the default on the server.
        assertTrue(isDefault(0));
        // Tapping a row makes that option the default and clears the flag from the other one.
        TestApp.click(rows.getChildAt(1));
        assertFalse(isDefault(0));
        assertTrue(isDefault(1));
        assertTrue(rows.getChildAt(1).findViewById(R.id.iv_ischeck).isShown());

        // The swipe only asks for confirmation. Nothing is deleted before the question is
        // answered.
        swipeLeft(rows, rows.getChildAt(0));
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        TestApp.click(question.findViewById(R.id.btn_delete_yes));
        JsonArray left = server.getPaymentOptions(ANN);
        assertEquals(1, left.size());
        // After the deletion, the one remaining option is the second number.
        assertEquals("+94772345678", optionData(0).get("MobileNo").getAsString());
        assertEquals(1, rows.getChildCount());
        // A row shows its mobile number and the holder's name, joined by " - ".
        assertTrue(TestApp.visibleText(screen).contains("+94772345678 - Ann Perera"));
    }

    @Test
    public void aCardIsCheckedThenTokenizedAndStoredByItsToken() throws Exception {
        Activity methods = paymentMethods();
        TestApp.click(methods.findViewById(R.id.ll_addpaymentmethord));
        // The add button first opens a screen whose OK button leads on to the card form.
        TestApp.click(TestApp.follow().findViewById(R.id.iv_ok));
        Activity screen = TestApp.follow();
        // The card widget's first three children are the number, expiry and CVC fields, in that
        // order.
        ViewGroup card = screen.findViewById(R.id.card_input_widget);
        // This number differs from the accepted one only in its last digit, which makes its Luhn
        // check digit wrong.
        fill(screen, (EditText) card.getChildAt(0), "4242 4242 4242 4241");
        fill(screen, (EditText) card.getChildAt(1), "12/30");
        fill(screen, (EditText) card.getChildAt(2), "123");
        fill(screen, ((TextInputLayout) screen.findViewById(R.id.til_card_name)).getEditText(), "Ann Perera");
        TestApp.click(screen.findViewById(R.id.btn_addcard));
        // The refusal toast shows, and nothing is stored.
        assertEquals(screen.getString(R.string.error_add_card_stripe1), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getPaymentOptions(ANN).size());

        fill(screen, (EditText) card.getChildAt(0), "4242 4242 4242 4242");
        TestApp.click(screen.findViewById(R.id.btn_addcard));
        assertEquals(screen.getString(R.string.message_add_card_stripe1), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        JsonObject stored = server.getPaymentOptions(ANN).get(0).getAsJsonObject();
        assertEquals("Stripe", stored.get("Type").getAsString());
        // Only the card's last four digits and its brand are kept in OptionData, under the card's
        // token.
        assertEquals("4242", optionData(0).get("CardNumber").getAsString());
        assertEquals("Visa", optionData(0).get("CardType").getAsString());
        // The list screen shows the new card with its number masked except for the last four
        // digits.
        assertTrue(TestApp.visibleText(methods).contains("•••• 4242"));
    }

    @Test
    public void oneCorporateAccountIsAddedByAValidEmail() throws Exception {
        Activity methods = paymentMethods();
        TestApp.click(methods.findViewById(R.id.ll_addcoporateaccount));
        Activity screen = TestApp.follow();
        // An address without a dot in its domain is refused with a dialog, and nothing is stored.
        TestApp.type(screen, R.id.add_corporate_email, "ann.perera@acme");
        TestApp.click(screen.findViewById(R.id.add_insurance_btn_save_payment));
        assertEquals(screen.getString(R.string.verification_email_error), message(ShadowDialog.getLatestDialog()));
        assertEquals(0, server.getPaymentOptions(ANN).size());

        TestApp.type(screen, R.id.add_corporate_email, "ann.perera@acme.lk");
        TestApp.click(screen.findViewById(R.id.add_insurance_btn_save_payment));
        assertEquals("ann.perera@acme.lk", optionData(0).get("Email").getAsString());
        // DomainName is the part of the email after the @.
        assertEquals("acme.lk", optionData(0).get("DomainName").getAsString());
        AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.add_corperate_activity_verification_email_sent), message(sent));
        TestApp.click(sent.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(screen.isFinishing());
        // The list screen heard of the new account: it offers no second one, and asks to start again.
        assertFalse(methods.findViewById(R.id.ll_addcoporateaccount).isShown());
        // The list screen shows its own dialog. shownDialog finds it by its message among all
        // shown dialogs.
        AlertDialog refresh = shownDialog(methods.getString(R.string.payment_activity_corporate_account_add_msg_via_me_frag));
        TestApp.click(refresh.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming restarts the home activity.
        assertEquals(NavigationActivity.class, TestApp.follow().getClass());
    }

    @Test
    public void aDialogNumberIsAddedWithThePinSentToItBySms() throws Exception {
        Activity methods = paymentMethods();
        TestApp.click(methods.findViewById(R.id.ll_adddialogpaymentmethord));
        Activity mobile = TestApp.follow();
        EditText phone = mobile.findViewById(R.id.et_phone);
        // The number field is prefilled with the signed-in user's mobile.
        assertEquals(ANN, phone.getText().toString());
        // A number starting 011 is refused with a field error, and the screen does not move on.
        TestApp.type(mobile, R.id.et_phone, "0112345678");
        TestApp.click(mobile.getWindow().getDecorView(), "Continue");
        assertEquals(mobile.getString(R.string.error_signup3), phone.getError().toString());
        // The local number with spaces is taken, and the next screen shows it normalised to the
        // +94 form, which equals ANN.
        TestApp.type(mobile, R.id.et_phone, "077 123 4567");
        TestApp.click(mobile.getWindow().getDecorView(), "Continue");
        Activity screen = TestApp.follow();
        assertEquals(screen.getString(R.string.label_signup0001, ANN), ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        // The server has recorded the PIN it sent, so the test can type it.
        assertNotNull(server.getLastDialogPin());

        // The code can be sent again once the countdown has run out.
        TextView resend = screen.findViewById(R.id.tv_resencode);
        // Resending is disabled until the countdown ends.
        assertFalse(resend.isEnabled());
        // Sixty-one seconds of main-looper time run the countdown out, after which the label
        // changes to the resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(screen.getString(R.string.resend_text), resend.getText().toString());
        TestApp.click(resend);
        assertFalse(resend.isEnabled());
        String pin = server.getLastDialogPin();

        // The wrong PIN is the sent one plus one, wrapped and padded to four digits. For example,
        // "0042" gives "0043" and "9999" gives "0000", so it never equals the real PIN.
        TestApp.type(screen, R.id.otp_view, String.format("%04d", (Integer.parseInt(pin) + 1) % 10_000));
        TestApp.click(screen.getWindow().getDecorView(), "Submit");
        // A wrong PIN shows this toast and stores nothing.
        assertEquals("The PIN is incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getPaymentOptions(ANN).size());
        TestApp.type(screen, R.id.otp_view, pin);
        TestApp.click(screen.getWindow().getDecorView(), "Submit");
        assertTrue(screen.isFinishing());
        assertEquals("Dialog", server.getPaymentOptions(ANN).get(0).getAsJsonObject().get("Type").getAsString());
        assertEquals(ANN, optionData(0).get("PhoneNumber").getAsString());
        assertTrue(TestApp.visibleText(methods.findViewById(R.id.rv_dialogpaymentoptions)).contains(ANN));
    }

    @Test
    public void anOoredooNumberIsAddedAfterItsConfirmation() throws Exception {
        // The server's configuration switches on this carrier's payment type, which is off by
        // default.
        server.setPaymentMethods("Stripe", "Ooredoo");
        Activity methods = paymentMethods();
        TestApp.click(methods.findViewById(R.id.ll_addooredoopaymentmethord));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(methods.getString(R.string.payment_ooredoo_add_confirmation, ANN), message(confirm));
        // The negative answer adds nothing.
        TestApp.click(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(0, server.getPaymentOptions(ANN).size());

        TestApp.click(methods.findViewById(R.id.ll_addooredoopaymentmethord));
        TestApp.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Ooredoo", server.getPaymentOptions(ANN).get(0).getAsJsonObject().get("Type").getAsString());
        assertEquals(ANN, optionData(0).get("PhoneNumber").getAsString());
        // shownDialog fails unless the success dialog with the user's number is showing.
        shownDialog(methods.getString(R.string.payment_ooredoo_add_success, ANN));
        assertTrue(TestApp.visibleText(methods.findViewById(R.id.rv_ooredoopaymentoptions)).contains(ANN));
    }

    @Test
    public void theBookingsPaymentRowOffersABankTransferByNicAndDateOfBirth() throws Exception {
        // Opened from a booking without the hide flag, the list offers bank transfer.
        Activity methods = fromBooking(false);
        assertTrue(methods.findViewById(R.id.ll_banktransfer_container).isShown());
        assertTrue(TestApp.visibleText(methods).contains("Transfer the fee to account 0001 and upload the slip."));
        TestApp.click(methods.findViewById(R.id.ll_bank_transfer));
        Activity screen = TestApp.follow();
        TestApp.type(screen, R.id.activity_bank_transfer_nic, "90123");
        // Tapping the date field opens a date picker in its own window. It is the last view the
        // window manager holds.
        TestApp.click(screen.findViewById(R.id.activity_bank_transfer_dob));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
        // Pressing OK takes the picker's preset date.
        TestApp.click(windows.get(windows.size() - 1), "OK");
        String dob = ((EditText) screen.findViewById(R.id.activity_bank_transfer_dob)).getText().toString();
        // The date is written as yyyy-MM-dd. The test then expects the same string in the stored
        // DateOfBirth.
        assertTrue(dob, dob.matches("\\d{4}-\\d{2}-\\d{2}"));
        continueBankTransfer(screen);
        // A five-character NIC passes the form but is refused after the confirmation, and nothing
        // is stored.
        assertEquals("Enter a valid NIC number", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getPaymentOptions(ANN).size());

        TestApp.type(screen, R.id.activity_bank_transfer_nic, "901234567V");
        continueBankTransfer(screen);
        assertTrue(screen.isFinishing());
        assertEquals("901234567V", optionData(0).get("NIC").getAsString());
        assertEquals(dob, optionData(0).get("DateOfBirth").getAsString());
        // Once bank transfer is set up, its add row is hidden.
        assertFalse(methods.findViewById(R.id.ll_bank_transfer).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes: the Koko list starts just above the screen's lower edge
    public void kokoTakesTheDetailsItsScreenChecks() throws Exception {
        // Both buy-now-pay-later types share one form flow and differ only in their add row, list
        // and stored type.
        buyNowPayLater(R.id.ll_koko, R.id.rv_koko_payment_options, "Koko");
    }

    @Test
    public void mintPayTakesTheDetailsItsScreenChecks() throws Exception {
        buyNowPayLater(R.id.ll_mintpay, R.id.rv_mintpay_payment_options, "MintPay");
    }

    /** Koko and MintPay: name and email from the profile, a mobile number and an NIC, each checked before the server. */
    private void buyNowPayLater(int add, int list, String type) throws Exception {
        Activity methods = paymentMethods();
        TestApp.click(methods.findViewById(add));
        Activity screen = TestApp.follow();
        // Name and email are prefilled from the signed-in user's profile.
        assertEquals("Ann Perera", field(screen, R.id.til_name).getText().toString());
        assertEquals("ann@example.com", field(screen, R.id.til_email).getText().toString());
        // An email without a domain suffix, a landline number and an empty NIC fail together. Each
        // shows its own field error on the same continue.
        fill(screen, field(screen, R.id.til_email), "ann@example");
        fill(screen, field(screen, R.id.til_phone_no), "0112345678");
        TestApp.click(screen.findViewById(R.id.btn_continue));
        assertEquals("Enter a valid email address", error(screen, R.id.til_email));
        assertEquals("Please enter a valid mobile number", error(screen, R.id.til_phone_no));
        assertEquals("Please enter a NIC/Driving License/Passport number", error(screen, R.id.til_nic));
        assertEquals(0, server.getPaymentOptions(ANN).size());

        fill(screen, field(screen, R.id.til_email), "ann@example.com");
        // The local mobile is stored in the +94 form, so MobileNo equals ANN.
        fill(screen, field(screen, R.id.til_phone_no), "0771234567");
        fill(screen, field(screen, R.id.til_nic), "901234567V");
        TestApp.click(screen.findViewById(R.id.btn_continue));
        assertTrue(screen.isFinishing());
        assertEquals(type, server.getPaymentOptions(ANN).get(0).getAsJsonObject().get("Type").getAsString());
        assertEquals(ANN, optionData(0).get("MobileNo").getAsString());
        assertEquals("901234567V", optionData(0).get("NIC").getAsString());
        assertTrue(TestApp.visibleText(methods).contains(ANN + " - Ann Perera"));

        // A second account: both rows are laid out.
        TestApp.click(methods.findViewById(add));
        screen = TestApp.follow();
        fill(screen, field(screen, R.id.til_phone_no), "0772345678");
        // The second account reuses the same NIC, and the server still accepts it.
        fill(screen, field(screen, R.id.til_nic), "901234567V");
        TestApp.click(screen.findViewById(R.id.btn_continue));
        assertEquals(2, server.getPaymentOptions(ANN).size());
        RecyclerView rows = methods.findViewById(list);
        // Both rows are laid out in the list.
        assertEquals(2, rows.getChildCount());
        assertTrue(TestApp.visibleText(rows).contains("+94772345678 - Ann Perera"));
    }

    private static void continueBankTransfer(Activity screen) {
        TestApp.click(screen.findViewById(R.id.continue_bank_transfer));
        // Continuing asks for confirmation first. The option is only sent after yes is tapped.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_yes));
    }

    private static EditText field(Activity screen, int layout) {
        // The fields sit inside TextInputLayouts, so the layout id leads to the EditText.
        return ((TextInputLayout) screen.findViewById(layout)).getEditText();
    }

    private static String error(Activity screen, int layout) {
        // String.valueOf turns a missing error into the text "null", so an absent error fails the
        // comparison instead of throwing.
        return String.valueOf(((TextInputLayout) screen.findViewById(layout)).getError());
    }

    @Test
    public void aBookingForEclOrASubscriptionOffersNoBankTransfer() throws Exception {
        // With the hide flag set, the bank transfer section stays hidden even when opened from a
        // booking.
        assertFalse(fromBooking(true).findViewById(R.id.ll_banktransfer_container).isShown());
    }

    @Test
    public void deletingTheCorporateAccountAsksToStartAgainAndOffersANewOne() throws Exception {
        Activity methods = paymentMethods();
        CorporatePaymentOption corporate = new CorporatePaymentOption();
        corporate.setEmail("ann.perera@acme.lk");
        // The corporate option is added through the service, so the test skips the email
        // verification flow.
        add(methods, corporate);
        RecyclerView rows = methods.findViewById(R.id.rv_corporatepaymentoptions);
        swipeLeft(rows, rows.getChildAt(0));
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_yes));
        assertEquals(0, server.getPaymentOptions(ANN).size());
        // Deleting the corporate account shows the restart dialog. The add row appears again
        // afterwards.
        shownDialog(methods.getString(R.string.payment_activity_corporate_account_delete_msg_via_me_frag));
        assertTrue(methods.findViewById(R.id.ll_addcoporateaccount).isShown());
    }

    /** Signs Ann in, starts the app and opens the payment methods with the extras the booking review's payment row gives. */
    private Activity fromBooking(boolean hideBankTransfer) throws Exception {
        TestApp.signIn(server, ANN);
        Activity home = TestApp.launch();
        // Request code 9 is arbitrary. confirmFragIdentifier marks the start as coming from a
        // booking, and the hide flag sets the bank transfer section.
        home.startActivityForResult(new Intent(home, PaymentActivity.class).putExtra("confirmFragIdentifier", true)
                .putExtra(PaymentActivity.BANK_TRANSFER_HIDE_IDENTIFIER, hideBankTransfer), 9);
        return TestApp.follow();
    }

    /** Signs Ann in, starts the app and opens Me → Payment methods. */
    private Activity paymentMethods() throws Exception {
        TestApp.signIn(server, ANN);
        Activity screen = TestApp.launch();
        TestApp.click(screen.findViewById(R.id.bnv_menu), screen.getString(R.string.me));
        // The row is clicked by its text in the Me tab's window.
        TestApp.click(screen.getWindow().getDecorView(), "Payment methods");
        return TestApp.follow();
    }

    /** A Koko option of Ann's with this mobile number. */
    static void addKoko(Activity screen, String mobile) {
        // Every option gets the same name, email and NIC. Only the mobile number tells the options
        // apart.
        KokoPaymentOption koko = new KokoPaymentOption();
        koko.setName("Ann Perera");
        koko.setEmail("ann@example.com");
        koko.setMobileNo(mobile);
        koko.setNic("901234567V");
        add(screen, koko);
    }

    /** An option sent through the app's payment service, as the screens send it. */
    private static void add(Activity screen, PaymentOption option) {
        // The intent's action and extra are the ones the app's screens use to add an option.
        PaymentIntentService.enqueueWork(screen, new Intent(screen, PaymentIntentService.class)
                .setAction(PaymentIntentService.ACTION_ADD_PAYMENT_OPTION)
                .putExtra(PaymentIntentService.DATA_ADD_PAYMENT_OPTION, option));
        // Idling lets the queued work finish and the list screen update before the test reads it.
        TestApp.idle();
    }

    /** A finger drawn across the row from right to left. */
    private static void swipeLeft(RecyclerView list, View row) {
        long start = SystemClock.uptimeMillis();
        // y is the row's vertical midpoint in the list's coordinates, because the events are
        // dispatched to the list.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Worked example: with a 1080 px row, the finger starts at x 1070 and moves 108 px
            // every 10 ms. It is lifted at x −10 at 110 ms, so the swipe covers the row's full
            // width.
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x - row.getWidth(), y, 0));
        TestApp.idle();
    }

    private static void fill(Activity screen, EditText field, String text) {
        // The field is made the activity's current focus before the text changes, so code that
        // reads getCurrentFocus sees this field.
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
        TestApp.idle();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the text view of an AlertDialog's message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The latest shown dialog with this message. */
    private static AlertDialog shownDialog(String message) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The search runs from newest to oldest and skips dismissed dialogs, so the newest dialog
        // that is showing with the message is returned.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && d instanceof AlertDialog && message.equals(message(d))) return (AlertDialog) d;
        }
        throw new AssertionError("No dialog shows " + message);
    }

    private boolean isDefault(int index) {
        // The index follows the order of the server's stored options, which is the order they were
        // added.
        return server.getPaymentOptions(ANN).get(index).getAsJsonObject().get("IsDefault").getAsBoolean();
    }

    private JsonObject optionData(int index) {
        // OptionData holds each type's own fields, such as MobileNo, Email or NIC, which the
        // assertions read by name.
        return server.getPaymentOptions(ANN).get(index).getAsJsonObject().getAsJsonObject("OptionData");
    }
}
