/*
 * Robolectric tests that drive UserRepository and AppController against the StubServer held by
 * TestApp.ServerTest. Each test signs in with its own phone number. It then rewrites the session
 * stored in preferences so that token expiry times lie in the past, and checks what the repository
 * callback or the AppController listener receives. Outcomes land in an AtomicReference read
 * through TestApp.await. The get helper shows whether the server still accepts a given token.
 */
package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Config.WebService;
import com.developer.odoc.Model.GetUserInfoResponse;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import life.odoc.stubserver.StubServer;

/**
 * The session rules every call rests on: the server-URL setting, the token refresh and the two
 * logouts, against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppControllerTest extends TestApp.ServerTest {
    /**
     * Under Robolectric the application object is the AppController itself.
     */
    private final AppController app = (AppController) RuntimeEnvironment.getApplication();

    @Test
    public void anExpiredAccessTokenIsRefreshedBeforeTheCall() throws Exception {
        PatientCreateResponse session = TestApp.signIn(server, "+94770000101");
        // Only the access token's expiry moves to the past; the refresh token stays valid.
        expireOnTheDevice(session);

        AtomicReference<Object> result = new AtomicReference<>();
        UserRepository.getInstance().getUserById(session.getUser().getId(), callback(result));

        assertTrue(TestApp.await(result) instanceof GetUserInfoResponse);
        String stored = CommonFunctions.getPatientDetail(app).getAuth().getAuthToken();
        // A stored token that differs from the signed-in one shows that the refreshed token was
        // saved; get returning "ok" shows the server accepts it.
        assertNotEquals(session.getAuth().getAuthToken(), stored);
        assertEquals("ok", get(stored));
    }

    @Test
    public void aRefusedRefreshEndsTheSessionByForce() throws Exception {
        PatientCreateResponse session = TestApp.signIn(server, "+94770000102");
        expireOnTheDevice(session);
        // The server now also refuses the refresh token, so the refresh fails.
        server.expireToken(session.getAuth().getRefreshToken());
        AtomicReference<Object> message = new AtomicReference<>();
        AppController.attachListener(message::set);

        UserRepository.getInstance().getUserById(session.getUser().getId(), callback(new AtomicReference<>()));

        // The forced logout reaches the listener as a JSON message whose isLoginMsg is true and
        // responseStatus is false.
        JSONObject login = (JSONObject) TestApp.await(message);
        assertTrue(login.getBoolean("isLoginMsg"));
        assertTrue(!login.getBoolean("responseStatus"));
    }

    @Test
    public void aCallWhoseTokenCannotBeHadIsToldSo() throws Exception {
        PatientCreateResponse session = TestApp.signIn(server, "+94770000104");
        // Both tokens ran out on the device: no token can be had.
        CommonFunctions.setPreference(app, Constants.patientDetail, new Gson().toJson(session).replaceAll("_expire_at\":\"\\d+\"", "_expire_at\":\"1\""));
        AtomicReference<Object> result = new AtomicReference<>();
        // "Session expired" must arrive through onFail as that exact string.
        UserRepository.getInstance().getUserInfo(session.getUser().getId(), 0, callback(result));
        assertEquals("Session expired", TestApp.await(result));

        // The access token ran out, and its refresh gets no answer.
        expireOnTheDevice(session);
        server.stop();
        server = new StubServer();
        // Cleared so that the earlier message is not read again as this call's result.
        result.set(null);
        UserRepository.getInstance().updateUser(new JSONObject(), session.getUser().getId(), callback(result));
        // Only the type of the outcome is checked here, not its text.
        assertTrue(TestApp.await(result) instanceof String);
    }

    @Test
    public void theUsersLogoutEndsTheTokenOnTheServerAndRestartsTheApp() throws Exception {
        PatientCreateResponse session = TestApp.signIn(server, "+94770000103");
        // A started Activity is passed to logout; its shadow records which activity it starts
        // next.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // As MeFragment does before calling logout.
        app.getSharedPreferences(CommonFunctions.PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();

        app.logout(screen);

        assertNull(CommonFunctions.getPatientDetail(app));
        // The restart is recognised by the component of the app's own launch intent.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(screen).getNextStartedActivity().getComponent());
        // After logout, the old access token gets a failure whose text contains 401.
        assertTrue(String.valueOf(get(session.getAuth().getAuthToken())).contains("401"));
    }

    /**
     * Replaces only the exact auth_token_expire_at field with "1" and leaves the refresh expiry
     * alone. For example, "auth_token_expire_at":"<n>" becomes "auth_token_expire_at":"1". This
     * relies on Gson writing that value as a quoted string.
     */
    private void expireOnTheDevice(PatientCreateResponse session) {
        String json = new Gson().toJson(session).replace(
                "\"auth_token_expire_at\":\"" + session.getAuth().getAuthTokenExpireAt() + "\"", "\"auth_token_expire_at\":\"1\"");
        CommonFunctions.setPreference(app, Constants.patientDetail, json);
    }

    /** "ok", or the failure, of an authorised call with this token. */
    private Object get(String token) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // An authorised request to the configuration endpoint with an empty JSON body; either
        // outcome fills result.
        new WebService(token, ODocConfig.CUSTOMER_URL() + "configuration", new JSONObject(), app).getData(0, new WebService.OnResult() {
            @Override
            public void OnSuccess(JSONObject response) {
                result.set("ok");
            }

            @Override
            public void OnFail(String message) {
                result.set(message);
            }
        });
        return TestApp.await(result);
    }

    /**
     * Each outcome lands in the same reference: the data, the failure message or the exception.
     * Tests tell them apart by type, e.g. instanceof GetUserInfoResponse or String.
     */
    private static <T> Repository.Callback<T> callback(AtomicReference<Object> result) {
        return new Repository.Callback<T>() {
            @Override
            public void onSuccess(T data) {
                result.set(data);
            }

            @Override
            public void onFail(String message) {
                result.set(message);
            }

            @Override
            public void onError(Exception e) {
                result.set(e);
            }
        };
    }
}
