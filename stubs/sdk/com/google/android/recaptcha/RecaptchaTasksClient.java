// Stand-in for reCAPTCHA Enterprise's RecaptchaTasksClient (com.google.android.recaptcha:recaptcha, not
// served): hands out a fresh token for each action, which the app's server sends on for checking. The vendor's
// service, the only one that could check it, cannot be reached, so the token only names the action.
package com.google.android.recaptcha;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class RecaptchaTasksClient {
    RecaptchaTasksClient() {
    }

    public Task<String> executeTask(RecaptchaAction action) {
        return Tasks.forResult(action.action + "." + UUID.randomUUID());
    }
}
