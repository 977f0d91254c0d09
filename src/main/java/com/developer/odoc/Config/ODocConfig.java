package com.developer.odoc.Config;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base URLs of the backends and the action names appended to them. Every base ends in "/" unless
 * noted. When devServiceUrlOverride is set (NavigationActivity's server dialog, loaded by
 * AppController at start from the preference "life.odoc.server.url"), every base, and every
 * absolute URL passed through server(), goes to its scheme, host and port with the path kept: the
 * one server serves every backend under its own path.
 */
public final class ODocConfig {

    /**
     * Set and cleared by the server dialog; null means the built-in hosts.
     */
    public static String devServiceUrlOverride = null;

    private static final String GEN1_SERVICE = "https://gen3api.example/gen1/apiv9/api/";
    private static final String GEN2_HOST = "https://api.example/";
    private static final String CHAT_HOST = "https://chat.example/";
    private static final String TPA_HOST = "https://api.backend.example/";

    // gen1 actions, appended to SERVICE_URL()
    public static String GetHomeScreenDoctors = "GetHomeScreenDoctors";
    public static String GetImmediateDoctors = "GetImmediateDoctors";
    public static String GetFastestDoctor = "GetFastestDoctor";
    public static String IsInConsultation = "IsInConsultation";
    public static String GetUpcomingRecentDoctorVisit = "GetUpcomingRecentDoctorVisit";
    public static String GetVisitDetails = "GetVisitDetails";
    public static String CancelAppointMent = "CancelAppointment";
    public static String UpdateStatusMobilePharmacy = "UpdateStatusMobilePharmacy";
    public static String UpdateStatusMobileLab = "UpdateStatusMobileLab";
    public static String GetApplicationVersion = "GetApplicationVersion";
    public static String Gettags = "Gettags";
    public static String GetNotificationSetting = "GetNotificationSetting";
    public static String UpdateNotificationSetting = "UpdateNotificationSetting";
    public static String GetReminderSetting = "GetReminderSetting";
    public static String InsertUpdateReminderSetting = "InsertUpdateReminderSetting";

    // gen2 resources, appended to their bases (no leading or trailing slash)
    public static String GetHomeScreenAds = "advertisements?type=homeScreenAd";
    public static String GetFullScreenAds = "advertisements?type=fullScreenAd";
    public static String SupportRequest = "supportRequests";
    public static String PARTNERS = "partners";
    public static String REQUESTS = "requests";
    public static String PACKAGES = "packages";
    public static String EXTERNAL_PRESCRIPTIONS = "externalPrescriptions";

    // help pages shown in a WebView
    public static String FAO = "https://www.health-app.example/static/faq.html";
    public static String TERMS = "https://www.health-app.example/static/terms.html";
    public static String PRIVACYPOLICY = "https://www.health-app.example/static/privacy.html";
    public static String REFUNDPOLICY = "https://www.health-app.example/static/refund.html";

    /**
     * Reassigned from the region strings (customerCare); "Not Available" disables dialing.
     */
    public static String ODOC_SUPPORT_PHONE_NUMBER = "Not Available";

    private ODocConfig() {
    }

    /**
     * Sends an absolute URL to the server-URL setting: "https://chat.example/api/v1/x?y=1" becomes
     * "http://127.0.0.1:8080/api/v1/x?y=1" when the setting is "http://127.0.0.1:8080/...". Without
     * a setting, or for a URL that does not parse, the URL is returned unchanged.
     */
    public static String server(String url) {
        String override = devServiceUrlOverride;
        if (override == null || url == null) {
            return url;
        }
        try {
            URL target = new URL(url);
            URL root = new URL(override);
            String rest = target.getFile() + (target.getRef() == null ? "" : "#" + target.getRef());
            return new URL(root.getProtocol(), root.getHost(), root.getPort(), rest.isEmpty() ? "/" : rest).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }

    public static String SERVICE_URL() {
        return server(GEN1_SERVICE);
    }

    public static String CONSULTANT_URL() {
        return server(GEN2_HOST + "consultant/v1/");
    }

    public static String BOOKING_URL() {
        return server(GEN2_HOST + "booking/v1/");
    }

    public static String SCHEDULER_URL() {
        return server(GEN2_HOST + "scheduler/v1/");
    }

    public static String B2C_SUBS_URL() {
        return server(GEN2_HOST + "b2c/v1/");
    }

    public static String SUB_PATIENT_URL() {
        return server(GEN2_HOST + "customer/v1/");
    }

    public static String CUSTOMER_URL() {
        return server(GEN2_HOST + "customer/v1/");
    }

    public static String PATIENT_URL() {
        return server(GEN2_HOST + "customer/v1/");
    }

    public static String USERS_URL() {
        return server(GEN2_HOST + "users/v1/");
    }

    /**
     * Without "v1/": callers append the version.
     */
    public static String STRING_URL() {
        return server(GEN2_HOST + "strings/");
    }

    public static String AUTH_URL() {
        return server(GEN2_HOST + "gen2auth/");
    }

    public static String ADS_URL() {
        return server(GEN2_HOST + "ads/v1/");
    }

    public static String MEDICINE_DELIVERY_URL() {
        return server(GEN2_HOST + "delivery/v1/");
    }

    public static String LAB_PACKAGES_URL() {
        return server(GEN2_HOST + "delivery/v1/");
    }

    public static String FILE_UPLOAD_URL() {
        return server(GEN2_HOST + "files/v1/");
    }

    /**
     * Also a Retrofit base URL, so it ends in "/".
     */
    public static String GEN3_CHAT_URL() {
        return server(CHAT_HOST + "api/v1/chat/");
    }

    public static String GEN3_FACTORY_CHAT_URL() {
        return server(CHAT_HOST + "api/v1/factory/chat/");
    }

    public static String GEN3_GENERAL_URL() {
        return server(CHAT_HOST + "api/v1/");
    }

    /**
     * No trailing slash: used bare and with "/doc_canceled/" appended.
     */
    public static String GEN3_CALL_EVENTS_URL() {
        return server(CHAT_HOST + "api/v1/callevents");
    }

    /**
     * Retrofit base URL of the health insurance (TPA) service.
     */
    public static String TPA_GENERAL_URL() {
        return server(TPA_HOST + "tpa/");
    }

    /**
     * A publishable (test mode) key: the Stripe SDK refuses secret keys.
     */
    public static String STRIPEPUBLICKEY() {
        return "pk_test_odoc";
    }
}
