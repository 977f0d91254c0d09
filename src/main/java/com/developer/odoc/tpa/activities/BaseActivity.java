/*
 * Shared base for the TPA screens: it applies the saved locale to every subclass, sends Back
 * through the fragment back stack first, and gives subclasses helpers to open activities, show
 * dialogs, dial a number, share images and read the screen width. The password flow is a chain:
 * showChangePasswordPopup reads the two fields and calls changePassword, which on a 200 response
 * dismisses that dialog and calls showPasswordChangedSuccessPopup, whose OK button opens
 * TpaUserOnBoardingActivity through changeActivity. The UserRepository instance fetched in the
 * constructor is the only state these helpers share.
 */
package com.developer.odoc.tpa.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Display;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.developer.odoc.Model.GeneralResponse;
import com.developer.odoc.R;
import com.developer.odoc.dialog.ChangePasswordDialog;
import com.developer.odoc.dialog.EmergencyContactDialog;
import com.developer.odoc.dialog.GeneralBottomPopupDialog;
import com.developer.odoc.dialog.PartnerDiscountsDialog;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.utils.CommonFunctions;
import com.developer.odoc.utils.LanguageHelper;
import com.developer.odoc.utils.StatusCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {
    private UserRepository userRepository;

    public BaseActivity() {
        userRepository = UserRepository.getInstance();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context before super makes every resource this activity and its subclasses
        // resolve use the locale that LanguageHelper returns.
        super.attachBaseContext(LanguageHelper.updateLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Fragments on the back stack are popped one at a time, and only when none remain does
        // Back finish the activity the usual way.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Copies each map entry into the intent as a string extra, and a null map sends no extras. The
     * context must be an Activity or the cast below throws ClassCastException; the result is
     * always requested with code 0.
     */
    public void changeActivity(Context context, HashMap<String, String> data, Class targetClass) {
        Intent intent = new Intent(context, targetClass);
        if (data != null) {
            for (Map.Entry<String, String> map : data.entrySet()) {
                intent.putExtra(map.getKey(), map.getValue());
            }
        }
        ((Activity) context).startActivityForResult(intent, 0);
    }

    public void showEmergencyDialog(Context context) {
        EmergencyContactDialog emergencyContactDialog = new EmergencyContactDialog(context, getString(R.string.emergency_contact_popup_title),
                getString(R.string.emergency_contact_save_btn), getString(R.string.emergency_contact_skip_button)) {
            // Save does nothing in this generic version; TpaAccountDetailsActivity builds its own
            // dialog that validates and posts the contact.
            @Override
            public void onDone() {
                // Nothing to do
            }

            @Override
            public void onCancel() {
                dismiss();
            }
        };

        emergencyContactDialog.show();
    }

    public void showChangePasswordPopup(Context context) {
        ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(context) {
            @Override
            public void onDone() {
                // Reads both fields at the moment Save is pressed and passes this dialog on, so
                // changePassword can dismiss it only after the server accepts the change.
                EditText newPasswordView = findViewById(R.id.new_password);
                EditText currentPasswordView = findViewById(R.id.current_password);

                String newPassword = newPasswordView.getText().toString();
                String currentPassword = currentPasswordView.getText().toString();

                changePassword(context, newPassword, currentPassword, this);
            }

            @Override
            public void onCancel() {
                dismiss();
            }
        };
        changePasswordDialog.show();
    }

    public void showPasswordChangedSuccessPopup(Context context) {
        GeneralBottomPopupDialog successDialog = new GeneralBottomPopupDialog(context, getString(R.string.app_pwd_changed_msg),
                getString(R.string.force_to_login_msg), getString(R.string.ok_text)) {
            @Override
            public void onDone() {
                // OK opens TpaUserOnBoardingActivity with no extras.
                changeActivity(context, null, TpaUserOnBoardingActivity.class);
            }
        };
        successDialog.show();
    }

    public int widthOfScreen() {
        // Returns the width in pixels of the default display, as Display.getSize reports it.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        return screenWidth;
    }

    public void giveACallTry(final Context context, final String contactNumber, Boolean canceledOnTouchOutside) {
        // A null context returns without showing anything.
        if (context == null) return;
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_action_call_title, contactNumber))
                .setPositiveButton(R.string.dialog_action_call, (dialog, which) -> {
                    dialog.dismiss();
                    // on call, just call
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in, and the user still
                    // has to place the call, so no call permission is involved here.
                    intent.setData(Uri.parse("tel:" + contactNumber));
                    context.startActivity(intent);
                })
                .setNeutralButton(R.string.dialog_action_cancel, (dialog, which) -> {
                    // on cancel, just dismiss
                    dialog.dismiss();
                })
                .setCancelable(canceledOnTouchOutside)
                .show();
    }

    public void showDiscounts(Context context) {
        PartnerDiscountsDialog partnerDiscountsDialog = new PartnerDiscountsDialog(context) {
            @Override
            public void onCancel() {
                dismiss();
            }
        };
        partnerDiscountsDialog.show();
    }

    public void shareMultiple(List<Bitmap> imagesList, Context context) {
        List<Uri> imageUris = new ArrayList<Uri>();

        for (int i = 0; i < imagesList.size(); i++) {
            Bitmap image = imagesList.get(i);
            // Each bitmap is written to the shared image store and its URI collected. A bitmap the
            // store rejects gives null and is skipped, so the list can be shorter than the input
            // or even empty.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), image, null, null);
            if (path == null) continue;
            Uri screenshotUri = Uri.parse(path);
            imageUris.add(screenshotUri);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // NEW_TASK lets the chooser start even when the context passed in is not an activity.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("image/*");
        // The cast holds because imageUris was created as an ArrayList.
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) imageUris);
        context.startActivity(Intent.createChooser(shareIntent, "Choose..."));
    }

    private void changePassword(Context context, String newPassword, String currentPassword, ChangePasswordDialog changePasswordDialog) {
        // The progress bar opened here is closed first thing in each of the three callbacks below.
        CommonFunctions.createProgressBar(context, getString(R.string.msg_please_wait));
        userRepository.changePassword(newPassword, currentPassword, "1", new Repository.Callback<GeneralResponse>() {
            @Override
            public void onSuccess(GeneralResponse response) {
                CommonFunctions.destroyProgressBar();
                if (response.getStatus() == 200) {
                    changePasswordDialog.dismiss();
                    showPasswordChangedSuccessPopup(context);
                } else {
                    // A non-zero error code is turned into a localized message by StatusCode, and
                    // code 0 means none was given, so the server's own message is shown; for
                    // example, status 400 with error code 0 shows getMessage().
                    if (response.getError_code() != 0) {
                        Toast.makeText(context, StatusCode.getStatus(context, response.getError_code()), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                CommonFunctions.destroyProgressBar();
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                CommonFunctions.destroyProgressBar();
                // Exceptions show only a generic message, unlike onFail, which shows the error
                // text it receives.
                Toast.makeText(context, R.string.error_defaultMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
