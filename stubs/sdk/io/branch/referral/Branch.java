// Stand-in for the Branch deep-linking SDK (io.branch.sdk.android:library), an attribution and ad service:
// the served SDK needs the vendor's key and reports each session to the vendor's servers. A session here
// reports the parameters of the link that opened the activity (its query parameters), or none.
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder(activity);
    }

    public static class InitSessionBuilder {
        private final Activity activity;
        private BranchReferralInitListener callback;
        private Uri data;

        InitSessionBuilder(Activity activity) {
            this.activity = activity;
        }

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        public InitSessionBuilder withData(Uri data) {
            this.data = data;
            return this;
        }

        public void init() {
            if (callback == null) return;
            JSONObject params = new JSONObject();
            try {
                params.put("+clicked_branch_link", data != null);
                if (data != null && data.isHierarchical()) {
                    for (String name : data.getQueryParameterNames()) params.put(name, data.getQueryParameter(name));
                }
            } catch (JSONException e) {
                callback.onInitFinished(null, new BranchError(e.getMessage()));
                return;
            }
            callback.onInitFinished(params, null);
        }

        public void reInit() {
            if (data == null && activity.getIntent() != null) data = activity.getIntent().getData();
            init();
        }
    }
}
