package com.developer.odoc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.utils.CommonFunctions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import life.odoc.stubserver.StubServer;

/**
 * The start as Android does it, for tests: stubs/server on 127.0.0.1, the server-URL setting pointing at it,
 * the manifest's launcher started with its Application, and the screens the app opens followed.
 */
public final class TestApp {
    private TestApp() { }

    /** A test class against stubs/server: each test gets a server of its own, stopped after it. */
    public abstract static class ServerTest {
        protected StubServer server;

        @Before
        public void startServer() throws Exception {
            server = TestApp.startServer();
        }

        @After
        public void stopServer() {
            server.stop();
        }
    }

    /** Starts stubs/server and stores the server-URL setting as NavigationActivity's server dialog does. */
    public static StubServer startServer() throws IOException {
        StubServer server = new StubServer().start();
        RuntimeEnvironment.getApplication().getSharedPreferences("drawer.NavigationActivity", Context.MODE_PRIVATE)
                .edit().putString(AppController.SERVER_URL_PREFERENCE, server.getBaseUrl()).commit();
        idle();
        return server;
    }

    /** The activity on screen; a recreated activity is a new instance under the same controller. */
    private static ActivityController<? extends Activity> current;

    /** Launches the manifest's launcher activity and follows the activities it opens; returns the one on top. */
    public static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        current = null;
        started.clear();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return follow();
    }

    /** Runs the services the app started and follows the activities it opened, one after another; returns the top one. */
    public static Activity follow() {
        Intent next;
        while (true) {
            if (startServices()) idle();
            if ((next = nextStarted()) == null) return top();
            start(next);
        }
    }

    /** Follows the activities the app opens until one of this type is on top: a server's answer may open it later. */
    public static <T extends Activity> T follow(Class<T> type) {
        waitFor(() -> type.isInstance(follow()));
        return type.cast(top());
    }

    /** Waits for the next activity the app starts (a server's answer may start it later), passing over requests to the system; its intent. */
    public static Intent nextScreen() {
        Intent next = nextStarted();
        for (int i = 0; i < 100 && next == null; i++) {
            idle();
            next = nextStarted();
        }
        assertNotNull(next);
        return next;
    }

    /** The activity on screen. */
    public static Activity top() {
        return current.get();
    }

    /** The next activity started by the app; requests to the system (permissions, other apps) are passed over. */
    private static Intent nextStarted() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && next.getComponent() == null) { }
        return next;
    }

    /** Starts the activity as Android does: the one below is paused and stopped, or destroyed when it finished. */
    private static void start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (current != null) {
                current.pause().stop();
                if (current.get().isFinishing()) current.destroy();
            }
            ActivityController<? extends Activity> back = clearTop(intent, type);
            current = back != null ? back : Robolectric.buildActivity(type, intent).setup();
            if (back == null) started.add(current);
            idle();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates and starts each service the app asked to start; false when there was none. */
    private static boolean startServices() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                        .create().startCommand(0, 1);
                any = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return any;
    }

    /** Idles the main looper until the condition holds (answers and socket events come from other threads); fails if it never does. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Runs what the main looper has due, and lets background replies (server calls) arrive. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the OTP calls and stores the session as the code step does: the next start finds a signed-in user. */
    public static PatientCreateResponse signIn(StubServer server, String mobile) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        UserRepository.getInstance().requestOtp(mobile, 0, result::set);
        await(result);
        result.set(null);
        UserRepository.getInstance().validateOtp(mobile, server.getLastOtp(), 0, result::set);
        PatientCreateResponse session = (PatientCreateResponse) await(result);
        Context app = RuntimeEnvironment.getApplication();
        CommonFunctions.setPreference(app, Constants.patientDetail, new Gson().toJson(session));
        CommonFunctions.setPreference(app, "CurrentPatientId", session.getUser().getId());
        ((AppController) app).setup(session);
        return session;
    }

    /** The system reports the network to the app's callbacks: the chat socket's service, started on the configuration's answer, connects on it. */
    public static void reportNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        waitFor(() -> follow() != null && !shadowOf(cm).getNetworkCallbacks().isEmpty());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    /** Runs the main looper until the network answer has arrived there. */
    public static Object await(AtomicReference<Object> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    /** A tap on the view, then what it set off. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** A tap on the shown text (a button, tab or menu item): the view that takes the tap gets it. */
    public static void click(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        click(view);
    }

    /** A tap on the field, then the text typed into it. */
    public static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
        idle();
    }

    /** The shown text view (or field) with this text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the visible text views on the screen, one per line. */
    public static String visibleText(Activity activity) {
        return visibleText(activity.getWindow().getDecorView());
    }

    public static String visibleText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Saves a picture of the screen under target/ (needs Robolectric's native graphics mode). */
    public static File savePicture(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The Google Play services app, as far as the start asks: it is there and up to date. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The activities started since the launch, the latest last. */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /**
     * FLAG_ACTIVITY_CLEAR_TOP as Android takes it: the started activity of this class gets the intent and comes back
     * to the front, those above it are destroyed; null when the flag is not set or there is none alive.
     */
    private static ActivityController<? extends Activity> clearTop(Intent intent, Class<?> type) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) return null;
        for (int i = started.size() - 1; i >= 0; i--) {
            if (started.get(i).get().getClass() != type || started.get(i).get().isDestroyed()) continue;
            while (started.size() > i + 1) {
                ActivityController<? extends Activity> above = started.remove(started.size() - 1);
                if (!above.get().isDestroyed()) above.destroy();
            }
            return started.get(i).newIntent(intent).restart().resume();
        }
        return null;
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
