package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Model.payment.KokoPaymentOption;
import com.developer.odoc.Model.payment.PaymentOption;
import com.developer.odoc.payment.PaymentActivity;
import com.developer.odoc.services.PaymentIntentService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import life.odoc.stubserver.StubServer;

/** Payment methods from the Me tab: the list by section, the default, deleting, and adding each type. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentsTest.Jobs.class)
public class PaymentsTest {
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

    @Test
    public void theListShowsTheSwitchedOnSectionsATapSetsTheDefaultASwipeDeletesAfterTheQuestion() throws Exception {
        Activity screen = paymentMethods();
        for (int section : new int[]{R.id.ll_card_payment_container, R.id.ll_dialog_payment_container,
                R.id.ll_corporate_container, R.id.ll_koko_container, R.id.ll_mintpay_container}) {
            assertTrue(screen.findViewById(section).isShown());
        }
        // Ooredoo is not switched on in the configuration, and bank transfer is offered only from a booking.
        assertFalse(screen.findViewById(R.id.ll_ooredoo_payment_container).isShown());
        assertFalse(screen.findViewById(R.id.ll_banktransfer_container).isShown());

        addKoko(screen, "+94771234567");
        addKoko(screen, "+94772345678");
        RecyclerView rows = screen.findViewById(R.id.rv_koko_payment_options);
        assertEquals(2, rows.getChildCount());
        assertTrue(isDefault(0));
        TestApp.click(rows.getChildAt(1));
        assertFalse(isDefault(0));
        assertTrue(isDefault(1));
        assertTrue(rows.getChildAt(1).findViewById(R.id.iv_ischeck).isShown());

        swipeLeft(rows, rows.getChildAt(0));
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        TestApp.click(question.findViewById(R.id.btn_delete_yes));
        JsonArray left = server.getPaymentOptions(ANN);
        assertEquals(1, left.size());
        assertEquals("+94772345678", optionData(0).get("MobileNo").getAsString());
        assertEquals(1, rows.getChildCount());
        assertTrue(TestApp.visibleText(screen).contains("+94772345678 - Ann Perera"));
    }

    /** Signs Ann in, starts the app and opens Me → Payment methods. */
    private Activity paymentMethods() throws Exception {
        TestApp.signIn(server, ANN);
        Activity screen = TestApp.launch();
        TestApp.click(screen.findViewById(R.id.bnv_menu), screen.getString(R.string.me));
        TestApp.click(screen.getWindow().getDecorView(), "Payment methods");
        return TestApp.follow();
    }

    /** A Koko option sent through the app's payment service, as its screen sends it. */
    private static void addKoko(Activity screen, String mobile) {
        KokoPaymentOption koko = new KokoPaymentOption();
        koko.setName("Ann Perera");
        koko.setEmail("ann@example.com");
        koko.setMobileNo(mobile);
        koko.setNic("901234567V");
        PaymentIntentService.enqueueWork(screen, new Intent(screen, PaymentIntentService.class)
                .setAction(PaymentIntentService.ACTION_ADD_PAYMENT_OPTION)
                .putExtra(PaymentIntentService.DATA_ADD_PAYMENT_OPTION, (PaymentOption) koko));
        TestApp.idle();
    }

    /** A finger drawn across the row from right to left. */
    private static void swipeLeft(RecyclerView list, View row) {
        long start = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x - row.getWidth(), y, 0));
        TestApp.idle();
    }

    private boolean isDefault(int index) {
        return server.getPaymentOptions(ANN).get(index).getAsJsonObject().get("IsDefault").getAsBoolean();
    }

    private JsonObject optionData(int index) {
        return server.getPaymentOptions(ANN).get(index).getAsJsonObject().getAsJsonObject("OptionData");
    }

    /** The system's job scheduler, as far as JobIntentService asks: each work item runs in turn in the service, off the main thread. */
    @Implements(JobIntentService.class)
    public static class Jobs {
        private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "jobs");
            t.setDaemon(true);
            return t;
        });

        @Implementation
        protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) throws Exception {
            JobIntentService service = Robolectric.buildService(Class.forName(component.getClassName())
                    .asSubclass(JobIntentService.class), work).create().get();
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            worker.execute(() -> {
                try {
                    onHandleWork.invoke(service, work);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }
}
