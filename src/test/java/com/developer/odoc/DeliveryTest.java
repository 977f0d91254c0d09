package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.developer.odoc.medicineDelivery.CreateReportActivity;
import com.developer.odoc.medicineDelivery.MedicineDeliveryRequestActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import life.odoc.stubserver.StubServer;

/** Medicine delivery and lab tests: the order from the home ad's screen, the partner, the confirmation, the orders list. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {
    private static final String ANN = "+94771234567";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The signed-in home, then the screen its medicine or lab ad opens (AdsView's intent). */
    private Activity openFromHome(String type) throws Exception {
        TestApp.signIn(server, ANN);
        Activity home = TestApp.launch();
        home.startActivity(new Intent(home, CreateReportActivity.class).putExtra("deliveryPartnerType", type));
        return TestApp.follow();
    }

    /** Runs the main looper until the app opens its next screen (the uploads report there from the background). */
    private static void waitForNextScreen() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100; i++) {
            Intent next = app.peekNextStartedActivity();
            if (next != null && next.getComponent() != null) return;
            if (next != null) app.getNextStartedActivity();
            TestApp.idle();
        }
        throw new AssertionError("No screen opened");
    }

    private static String fetch(String url) throws Exception {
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

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestApp.click(screen.findViewById(R.id.create_report_image_upload));
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File one = File.createTempFile("rx1", ".txt");
        File two = File.createTempFile("rx2", ".txt");
        Files.writeString(one.toPath(), "Amoxicillin 500 mg");
        Files.writeString(two.toPath(), "Paracetamol 500 mg");
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(one));
        picked.addItem(new ClipData.Item(Uri.fromFile(two)));
        Intent data = new Intent();
        data.setClipData(picked);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, data);
        waitForNextScreen();

        screen = TestApp.follow();
        assertTrue(screen instanceof MedicineDeliveryRequestActivity);
        String[] urls = screen.getIntent().getStringExtra("fileUrl").split(",");
        assertEquals(2, urls.length);
        String served = fetch(urls[0]) + fetch(urls[1]);
        assertTrue(served, served.contains("Amoxicillin 500 mg") && served.contains("Paracetamol 500 mg"));
        assertTrue(screen.getIntent().getBooleanExtra("clickedToUploadPrescription", false));
    }
}
