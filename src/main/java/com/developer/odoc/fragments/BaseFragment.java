/*
 * Shared UI helpers for fragments: hiding the keyboard, validation hints, dimming buttons, toasts,
 * swapping fragments inside R.id.frameLayout, progress indicators, transition animations and error
 * reporting. The one progress dialog sits in a static field, so every subclass instance shows and
 * dismisses the same dialog. showProgressDialog replaces any dialog already held. showError
 * dismisses the dialog, toasts a generic server-error message and logs the detail. showAnimation
 * reads and writes the global slide flag in GlobalVariable.
 */
package com.developer.odoc.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.developer.odoc.Config.GlobalVariable;
import com.developer.odoc.R;

import life.odoc.logger.Log;

public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    /**
     * Static, so a single dialog reference is shared by every BaseFragment instance rather than
     * one per fragment.
     */
    static ProgressDialog progressDialog;

    public void hideSoftKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * When b is true the message view tvVal is shown; when false it is set to GONE so it takes no
     * layout space. The background resource is applied either way.
     */
    public void showValidation(boolean b, View tvVal, View editAccess, int midDrawable) {
        tvVal.setVisibility(b ? View.VISIBLE : View.GONE);
        editAccess.setBackgroundResource(midDrawable);
    }

    public void buttonEnableDisable(boolean b, View view) {
        view.setClickable(b);
        // An alpha of 255 is fully opaque and 128 is about half, so a disabled view looks dimmed
        // as well as ignoring clicks.
        view.getBackground().setAlpha(b ? 255 : 128);
    }

    public void showToast(int resID) {
        Toast.makeText(getActivity(), resID, Toast.LENGTH_SHORT).show();
    }

    public void replaceFragment(Fragment fragment) {
        // The transaction is added to the back stack, so pressing Back brings back the fragment
        // that was in R.id.frameLayout.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void showProgressDialog(String message) {
        // Dismiss any dialog still showing so it does not leak
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(getActivity(), R.style.ProThemeOrange);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void destroyProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showProgressBar(ProgressBar progressBar) {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar(ProgressBar progressBar) {
        if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
    }

    public void showAnimation(boolean slide_act_flag) {
        try {
            // The flag is set to the argument and then flipped, so it ends as the opposite of what
            // was passed; for example, showAnimation(false) plays slide_in_right/slide_out_left
            // and leaves the flag true.
            GlobalVariable.slide_act_flag = slide_act_flag;
            if (GlobalVariable.slide_act_flag) {
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                GlobalVariable.slide_act_flag = false;
            } else {
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                GlobalVariable.slide_act_flag = true;
            }
        } catch (Exception e) {
            Log.debug(TAG, "Failed to show animation", e);
        }
    }

    public void showError(String error) {
        destroyProgressDialog();
        if (getActivity() != null) {
            showToast(R.string.msg_server_error);
        }
        Log.error(TAG, error);
    }
}
