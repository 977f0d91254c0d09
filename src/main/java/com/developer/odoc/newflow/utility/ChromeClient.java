/*
 * Shows JavaScript alert, confirm and prompt calls from a WebView as native AlertDialogs built on
 * the stored context, and passes the user's answer back through the JsResult or JsPromptResult.
 * Alert and confirm share jsDialogBuilder, which sets the message and confirms the result when the
 * dialog is dismissed; confirm adds OK and Cancel buttons on top of that. Prompt builds its own
 * dialog around a single-line text field seeded with the page's default value. Each handler
 * returns true, so the WebView waits for the result instead of showing its own dialog.
 */
package com.developer.odoc.newflow.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.developer.odoc.R;
import com.esotericsoftware.minlog.Log;

public class ChromeClient extends WebChromeClient {
    private static final String TAG = "ChromeClient";
    /**
     * Builds every dialog and the prompt's text field.
     */
    private Context context;

    public ChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        Log.info(TAG, "Javascript alert with '"+message+"' on thread "+Thread.currentThread().getName());
        // The alert has no buttons. A back press or outside touch runs the cancel listener, and
        // any dismissal runs the builder's confirm.
        jsDialogBuilder(message, result)
                .setOnCancelListener(dialog -> result.cancel())
                .show();

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        Log.info(TAG, "Javascript confirm with '"+message+"' on thread "+Thread.currentThread().getName());
        jsDialogBuilder(message, result)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> result.confirm())
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> result.cancel())
                .setOnCancelListener(dialog -> result.cancel())
                .show();

        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        Log.info(TAG, "Javascript prompt with '" + message + "' on thread " + Thread.currentThread().getName());
        final EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(defaultValue);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(message)
                .setView(editText)
                .setPositiveButton(R.string.label_ok, (dialog1, which) -> result.confirm(editText.getText().toString()))
                .setNegativeButton(R.string.label_cancel, (dialog1, which) -> result.cancel())
                .setOnDismissListener(dialog1 -> result.cancel())
                .create();
        // getWindow is checked for null before use. When a window exists, the soft keyboard is
        // asked to open with the dialog so the user can type at once.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();

        return true;
    }

    private AlertDialog.Builder jsDialogBuilder(String message, final JsResult result) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setOnDismissListener(dialog -> result.confirm());
    }
}
