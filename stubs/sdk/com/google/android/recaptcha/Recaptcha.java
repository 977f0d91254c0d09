// Stand-in for reCAPTCHA Enterprise's Recaptcha (com.google.android.recaptcha:recaptcha, not served): gives the
// client for a site key. The vendor's service cannot be reached; a blank site key fails as the service would
// refuse it.
package com.google.android.recaptcha;

import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Recaptcha {
    private Recaptcha() {
    }

    public static Task<RecaptchaTasksClient> fetchTaskClient(Application application, String siteKey) {
        if (siteKey == null || siteKey.trim().isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Invalid site key"));
        }
        return Tasks.forResult(new RecaptchaTasksClient());
    }
}
