/*
 * Robolectric tests that drive the medicine delivery and lab visit flows against the test server
 * that the base class supplies as `server`. Each test signs in one fixed number and opens the
 * request screen with a partner type extra. It then works the views through the TestApp helpers
 * and checks two things: the text on screen and the delivery requests the server recorded for that
 * number. Uploaded attachments are read back over HTTP from the URLs the app received, so the
 * assertions compare the bytes that were actually sent.
 */
package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.medicineDelivery.CreateReportActivity;
import com.developer.odoc.medicineDelivery.DeliveryStatusActivity;
import com.developer.odoc.medicineDelivery.MedicineDeliveryRequestActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Medicine delivery and lab tests: the order from the home ad's screen, the partner, the confirmation, the orders list. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest extends TestApp.ServerTest {
    /**
     * Every server lookup in these tests is keyed by this one number, so all recorded requests are
     * read back through it.
     */
    private static final String ANN = "+94771234567";

    /** The signed-in home, then the screen its medicine or lab ad opens (AdsView's intent). */
    private Activity openFromHome(String type) throws Exception {
        // Sign-in comes before launch so that the home screen starts signed in.
        TestApp.signIn(server, ANN);
        Activity home = TestApp.launch();
        // The report screen is started directly with the same extra the ad would pass; the tests
        // use "medicineDelivery" and "labVisit".
        home.startActivity(new Intent(home, CreateReportActivity.class).putExtra("deliveryPartnerType", type));
        return TestApp.follow();
    }

    /** A tap on the photo card, then the picker handing back one file per text, as the system chooser would. */
    private static void pickPhotos(Activity screen, String... contents) throws Exception {
        // The permission is granted before the tap, and the next lines expect a chooser to have
        // been started, not a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestApp.click(screen.findViewById(R.id.create_report_image_upload));
        // The pending for-result intent is kept so the reply below can be matched to the request
        // the screen made.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The first text creates the ClipData and later texts append items, so n texts give n
        // items; for example, two texts give two items with one URI each.
        ClipData picked = null;
        for (String content : contents) {
            // The file holds the plain text despite the .jpg suffix, so the tests can compare the
            // served bytes with the text they passed in.
            File file = File.createTempFile("prescription", ".jpg");
            Files.writeString(file.toPath(), content);
            if (picked == null) picked = ClipData.newRawUri("", Uri.fromFile(file));
            else picked.addItem(new ClipData.Item(Uri.fromFile(file)));
        }
        Intent data = new Intent();
        data.setClipData(picked);
        // Delivers RESULT_OK with the clip data as the system chooser would, which starts the
        // screen's upload.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, data);
    }

    /** Opens the typed list under the drop-down, types it and confirms; the text is uploaded as a file. */
    private static Activity typeAndSend(Activity screen, String text) {
        TestApp.click(screen.findViewById(R.id.create_report_drop_down_btn));
        TestApp.type(screen, R.id.typed_medicines, text);
        TestApp.click(screen.findViewById(R.id.create_report_confirm_button));
        // The upload finishes in the background, so this waits for the request screen by class
        // instead of taking whatever screen comes next.
        return TestApp.follow(MedicineDeliveryRequestActivity.class);   // the uploads report there from the background
    }

    /** A tap on a row of a list whose rows take taps through a RecyclerTouchListener (once the row is shown). */
    static void tapRow(RecyclerView list, int position) {
        // The loop stops after at most 20 idle passes, giving the adapter time to bind and lay out
        // the row before the touch is built.
        for (int i = 0; i < 20 && list.getLayoutManager().findViewByPosition(position) == null; i++) TestApp.idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        // The tap point is the row's centre in the list's coordinates; for example, left 0 and
        // width 400 give x = 200.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN, then an UP 50 ms later at the same point, forms a single tap that the list's
        // touch listener can take; both events go to the list, not to the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the tap posted, such as starting a screen or sending a request.
        TestApp.idle();
    }

    /**
     * The newest request is the last one in the server's list for the number; an empty list makes
     * get throw.
     */
    private JsonObject lastRequest() {
        List<JsonObject> requests = server.getDeliveryRequests(ANN);
        return requests.get(requests.size() - 1);
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole body as UTF-8, and try-with-resources closes the stream even when an
        // assertion later fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aMedicineOrderUploadsEachPrescriptionPhotoUnderTheOPharmaDisclaimer() throws Exception {
        Activity screen = openFromHome("medicineDelivery");
        TextView disclaimer = screen.findViewById(R.id.opharma_disclaimer);
        assertTrue(disclaimer.isShown());
        assertEquals("oPharma is a licensed pharmacy. A pharmacist checks every prescription before the medicines are sent.",
                disclaimer.getText().toString());

        pickPhotos(screen, "Amoxicillin 500 mg", "Paracetamol 500 mg");

        screen = TestApp.follow(MedicineDeliveryRequestActivity.class);
        assertTrue(screen instanceof MedicineDeliveryRequestActivity);
        // The extra joins one URL per photo with commas; the order isn't asserted, so the two
        // bodies are joined and checked with contains.
        String[] urls = screen.getIntent().getStringExtra("fileUrl").split(",");
        assertEquals(2, urls.length);
        String served = fetch(urls[0]) + fetch(urls[1]);
        assertTrue(served, served.contains("Amoxicillin 500 mg") && served.contains("Paracetamol 500 mg"));
        assertTrue(screen.getIntent().getBooleanExtra("clickedToUploadPrescription", false));
    }

    @Test
    public void aSelectionOverTheLimitOrAnUploadTheServerRefusesStaysOnTheScreenWithTheError() throws Exception {
        Activity screen = openFromHome("medicineDelivery");
        String[] eleven = new String[11];
        Arrays.fill(eleven, "Amoxicillin 500 mg");
        // Eleven picks are one over the limit of ten named in the toast.
        pickPhotos(screen, eleven);
        assertEquals("You can upload up to 10 images", ShadowToast.getTextOfLatestToast());
        // An empty file is the upload the server refuses in this test.
        pickPhotos(screen, "");
        String error = screen.getString(R.string.msg_server_error);
        // The refusal arrives asynchronously, so the loop idles up to 20 times until the error
        // toast has shown.
        for (int i = 0; i < 20 && !ShadowToast.showedToast(error); i++) TestApp.idle();
        assertTrue(ShadowToast.showedToast(error));
        // After the refusal the report screen is still the current one.
        assertTrue(TestApp.follow() instanceof CreateReportActivity);
    }

    @Test
    public void aLabRequestGoesToThePartnerChosenFromTheList() throws Exception {
        Activity screen = typeAndSend(openFromHome("labVisit"), "Full blood count");
        RecyclerView partners = screen.findViewById(R.id.my_recycler_view);
        // After the typed lab text is sent, the list shows three partners.
        assertEquals(3, partners.getAdapter().getItemCount());

        // The partner in row 2 opens an external booking page through a view intent and records no
        // request.
        tapRow(partners, 2);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("https://lankalab.example/book"), browser.getData());
        // The partner in row 1 creates the request with status "created"; confirming below moves
        // it to "confirmed".
        tapRow(partners, 1);
        JsonObject created = lastRequest();
        assertEquals(204, created.get("partnerId").getAsInt());
        assertEquals("created", created.get("status").getAsString());
        // The typed text is uploaded as the attachment, so its URL serves exactly that text.
        assertEquals("Full blood count", fetch(created.get("prescriptionAttachmentUrl").getAsString()));
        assertEquals("City Lab will call you with the price.", text(screen, R.id.confirm_quotation_pre_confirmation_text));

        TestApp.click(screen.findViewById(R.id.confirm_quotation_confirm_button));
        assertEquals("confirmed", lastRequest().get("status").getAsString());
        assertEquals("Order number: " + created.get("orderId").getAsString(), text(screen, R.id.requested_quotation_order_number));
    }

    @Test
    public void aTypedMedicineOrderIsConfirmedWithTheOPharmaPartnerAtTheTypedAddress() throws Exception {
        Activity screen = openFromHome("medicineDelivery");
        TestApp.click(screen.findViewById(R.id.create_report_drop_down_btn));
        // A confirm with nothing typed shows the hint toast and sends nothing.
        TestApp.click(screen.findViewById(R.id.create_report_confirm_button));
        assertEquals(screen.getString(R.string.create_report_medicine_hint), ShadowToast.getTextOfLatestToast());
        TestApp.click(screen.findViewById(R.id.create_report_drop_down_btn));
        screen = typeAndSend(screen, "Metformin 500 mg, 60 tablets");
        assertEquals("Cash on delivery. Delivered within 24 hours in Colombo.", text(screen, R.id.delivery_details_info));

        // A confirm before any address is typed is expected to leave two requests on the server
        // for the number.
        TestApp.click(screen.findViewById(R.id.delivery_payment_details_confirm_button));
        assertTrue(server.getDeliveryRequests(ANN).size() == 2);
        TestApp.type(screen, R.id.delivery_payment_details_address_input, "12 Lake Road, Colombo");
        TestApp.click(screen.findViewById(R.id.delivery_payment_details_confirm_button));
        JsonObject order = lastRequest();
        assertEquals(201, order.get("partnerId").getAsInt());
        assertEquals("confirmed", order.get("status").getAsString());
        assertEquals("12 Lake Road, Colombo", order.get("address").getAsString());
        // No delivery method is chosen in this flow, and the request holds "standard".
        assertEquals("standard", order.get("deliveryMethod").getAsString());
        assertEquals("Metformin 500 mg, 60 tablets", fetch(order.get("prescriptionAttachmentUrl").getAsString()));
        assertEquals("Order number: " + order.get("orderId").getAsString(), text(screen, R.id.requested_quotation_order_number));

        TestApp.click(screen.findViewById(R.id.btn_view_all));
        // "View all" leads to the delivery status list.
        assertTrue(TestApp.follow() instanceof DeliveryStatusActivity);
    }

    @Test
    public void aConfirmOnTheMapBeforeAnyPointKeepsTheTypedAddress() throws Exception {
        // Location permissions are granted so the map picker can open without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity screen = typeAndSend(openFromHome("medicineDelivery"), "Metformin 500 mg, 60 tablets");
        TestApp.type(screen, R.id.delivery_payment_details_address_input, "12 Lake Road, Colombo");
        TestApp.click(screen.findViewById(R.id.select_from_map));
        // Confirming the map before any point is chosen leaves the typed address in the field.
        TestApp.click(screen.findViewById(R.id.confirm_btn));
        assertEquals("12 Lake Road, Colombo", text(screen, R.id.delivery_payment_details_address_input));
    }

    /** The app goes to the background before the partners answer; back in front, the partner's confirmation is there. */
    @Test
    public void thePartnersAnswerInTheBackgroundOpensTheConfirmation() throws Exception {
        Activity screen = openFromHome("medicineDelivery");
        TestApp.click(screen.findViewById(R.id.create_report_drop_down_btn));
        TestApp.type(screen, R.id.typed_medicines, "Metformin 500 mg, 60 tablets");
        // The server holds back the partners' answer, so the request screen can reach the
        // background before the answer arrives.
        server.holdPartners(true);
        TestApp.click(screen.findViewById(R.id.create_report_confirm_button));
        // The request screen is built from the intent that was started, then set up, paused and
        // stopped, so it sits in the background like an app the user left.
        ActivityController<MedicineDeliveryRequestActivity> request = Robolectric.buildActivity(MedicineDeliveryRequestActivity.class, TestApp.nextScreen()).setup().pause().stop();
        server.holdPartners(false);
        // The answer is released and delivered while the screen is stopped; resuming it must then
        // show the partner's details.
        TestApp.idle();
        request.restart().resume();
        assertEquals("Cash on delivery. Delivered within 24 hours in Colombo.", text(request.get(), R.id.delivery_details_info));
    }

    /** The lab ad's screen, then a package from its list: the package's confirmation screen. */
    private Activity pickLabPackage(int position) throws Exception {
        Activity screen = openFromHome("labVisit");
        // The lab ad's screen lists two packages, unlike the three partners shown after a typed
        // lab request.
        RecyclerView packages = screen.findViewById(R.id.my_recycler_view);
        assertEquals(2, packages.getAdapter().getItemCount());
        // Rows are looked up without tapRow's wait, so this relies on both rows already being laid
        // out; each click looks the row up again.
        TestApp.click(packages.getLayoutManager().findViewByPosition(position).findViewById(R.id.btn_view_more_details));
        TestApp.click(packages.getLayoutManager().findViewByPosition(position).findViewById(R.id.btn_select_package));
        return TestApp.follow();
    }

    @Test
    public void aLabPackageFromTheListOpensItsConfirmation() throws Exception {
        Activity screen = pickLabPackage(1);
        assertEquals("Lipid profile at home", text(screen, R.id.confirm_package_request_title));
        assertEquals("LKR 2,400", text(screen, R.id.package_price));
        assertEquals("Reports in 48 hours.", text(screen, R.id.disclaimer_text));
    }

    @Test
    public void aLabPackageOrderIsConfirmedAtTheTypedAddress() throws Exception {
        Activity screen = pickLabPackage(0);
        TestApp.click(screen.findViewById(R.id.confirm_package_request_confirm_button));
        // A confirm without an address is expected to leave two requests, as in the typed medicine
        // order.
        assertEquals(2, server.getDeliveryRequests(ANN).size());

        TestApp.type(screen, R.id.confirm_package_request_address_input, "5 Hill Street, Kandy");
        TestApp.click(screen.findViewById(R.id.confirm_package_request_confirm_button));
        JsonObject order = lastRequest();
        assertEquals(203, order.get("partnerId").getAsInt());
        assertEquals("confirmed", order.get("status").getAsString());
        assertEquals("5 Hill Street, Kandy", order.get("address").getAsString());
        // Package orders carry a JSON null delivery method, whereas the medicine order holds
        // "standard".
        assertTrue(order.get("deliveryMethod").isJsonNull());
        // The attachment is the package's own document on the file server, not an upload.
        assertEquals("https://api.example/files/v1/packages/401.pdf", order.get("prescriptionAttachmentUrl").getAsString());
        assertEquals("Order number: " + order.get("orderId").getAsString(), text(screen, R.id.order_number));
    }

    @Test
    public void theMeDrawerListsTheOrdersWithTheirStatusAndLinks() throws Exception {
        TestApp.signIn(server, ANN);
        Activity screen = TestApp.launch();
        // The bottom menu item is found by its label, and the drawer entry by its text within the
        // window.
        TestApp.click(screen.findViewById(R.id.bnv_menu), screen.getString(R.string.me));
        TestApp.click(screen.getWindow().getDecorView(), "Delivery requests");
        screen = TestApp.follow();
        RecyclerView orders = screen.findViewById(R.id.rv_requests);
        // The number has two orders listed: a lab order at position 0 and a medicine order at
        // position 1.
        assertEquals(2, orders.getAdapter().getItemCount());

        View lab = orders.getLayoutManager().findViewByPosition(0);
        String shown = TestApp.visibleText(lab);
        assertTrue(shown, shown.contains("LB-000902") && shown.contains("Collection address: 12 Lake Road, Colombo")
                && shown.contains("Scheduled for 2026-12-20 at 08:30") && shown.contains("Total: LKR 1200"));
        // Row 1 may not be laid out yet, so the list scrolls to it and idles before the lookup.
        orders.scrollToPosition(1);
        TestApp.idle();
        View medicine = orders.getLayoutManager().findViewByPosition(1);
        Button status = medicine.findViewById(R.id.status_button);
        assertEquals("Dispatched", status.getText().toString());
        // The status button's text colour must match the colour resource for a dispatched order.
        assertEquals(screen.getColor(R.color.status_order_dispatched), status.getCurrentTextColor());
        shown = TestApp.visibleText(medicine);
        assertTrue(shown, shown.contains("Delivery method: Express") && shown.contains("Contact oPharma on +94112000201"));
        // The receipt opens a view intent on the order's invoice document.
        TestApp.click(medicine.findViewById(R.id.receipt_button));
        assertEquals(Uri.parse("https://api.example/files/v1/invoices/MD-000901.pdf"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void aPickAfterARefusedPhotoSendsOnlyTheNewPhotos() throws Exception {
        Activity screen = openFromHome("medicineDelivery");
        // One photo is accepted and the empty one is refused.
        pickPhotos(screen, "Amoxicillin 500 mg", "");
        String error = screen.getString(R.string.msg_server_error);
        for (int i = 0; i < 20 && !ShadowToast.showedToast(error); i++) TestApp.idle();
        // The extra idle lets the remaining upload work finish before the screen check.
        TestApp.idle();
        assertTrue(TestApp.follow() instanceof CreateReportActivity);

        pickPhotos(screen, "Paracetamol 500 mg");
        screen = TestApp.follow(MedicineDeliveryRequestActivity.class);
        String[] urls = screen.getIntent().getStringExtra("fileUrl").split(",");
        // Only the new photo is sent; the photo accepted before the refusal is not carried into
        // this request.
        assertEquals(1, urls.length);
        assertEquals("Paracetamol 500 mg", fetch(urls[0]));
    }
}
