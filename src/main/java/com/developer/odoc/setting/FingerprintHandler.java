/*
 * Runs one fingerprint scan with the platform FingerprintManager and turns its callbacks into a
 * two-method Callback. A startAuth overload starts the scan with a fresh CancellationSignal and
 * stores a TextView for status text and the caller's Callback; stopAuth cancels through that same
 * signal. Error, help and failed events write a message to the view. Errors and failures also
 * reach Callback.onError, and success reaches onAuthenticated.
 */
package com.developer.odoc.setting;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.developer.odoc.R;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback{
    private Callback mCallback;
    TextView tv_error;
    private Context context;
    /**
     * Each startAuth creates a new signal and stopAuth clears it, so stopAuth only ends the latest
     * scan.
     */
    private CancellationSignal cancellationSignal;
    public FingerprintHandler(Context mContext) {
        context = mContext;
    }

    public void stopAuth() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject, TextView mTextView, Callback callback) {

        cancellationSignal = new CancellationSignal();

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            // Without the permission no scan starts, and the view and callback are left as they
            // were.
            return;
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        this.tv_error = mTextView;
        this.mCallback = callback;
    }
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject, Callback callback) {

        cancellationSignal = new CancellationSignal();

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        // A detached view gives update() a target, even though its text is shown nowhere.
        this.tv_error = new TextView(context);
        this.mCallback = callback;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // Error code 5 gives no text and no callback; any other code shows the message and reports
        // it.
        if (errorCode != 5) {
            this.update(context.getString(R.string.figerprint_handler_fingerprint_auth_error_text) + errString);
            mCallback.onError(errString.toString());
        }
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        this.update(context.getString(R.string.fingerprint_handler_fingerprint_auth_help_text) + helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        this.update(context.getString(R.string.label_setting_touch9));
        mCallback.onError(context.getString(R.string.label_setting_touch9));
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {
        mCallback.onAuthenticated();
    }

    private void update(String errString) {

        tv_error.setText(errString);
    }

    public interface Callback {
        void onAuthenticated();

        void onError(String errorMessage);
    }

}
