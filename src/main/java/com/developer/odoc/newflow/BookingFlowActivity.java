/*
 * Runs the booking steps in one container, where showFragment replaces the current screen and
 * keeps the one before on the back stack. Each step's callback opens the next step. The profile is
 * loaded into the shared view model before the session screen opens. Back and up go through
 * onBackPressed. There, the confirmation and session screens may ask before they are left and
 * answer through onLeaveConfirmed, which pops one step or finishes on the first.
 */
package com.developer.odoc.newflow;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.developer.odoc.R;
import com.developer.odoc.newflow.fragments.ConfirmRequestFragment;
import com.developer.odoc.newflow.fragments.DoctorProfileFragment;
import com.developer.odoc.newflow.fragments.SelectAppointmentFragment;
import com.developer.odoc.newflow.fragments.SubscriptionFragment;
import com.developer.odoc.newflow.model.SessionInterface;
import com.developer.odoc.newflow.model.scheduler.AppointmentInterface;
import com.developer.odoc.newflow.model.subs.Subscription;
import com.developer.odoc.newflow.model.subs.SubscriptionPackage;

import java.util.ArrayList;
import java.util.List;

import life.odoc.utilities.PermissionHelper;

/**
 * Books a consultation with one doctor: the profile, a session, a subscription package when the
 * doctor offers any, then the confirmation, each screen stacked over the one before. Extras:
 * "doctorId", "doctorProfile" (true starts on the profile, false on the sessions).
 */
public class BookingFlowActivity extends AppCompatActivity implements
        DoctorProfileFragment.OnDoctorProfileActionListener,
        SelectAppointmentFragment.OnSelectAppointmentActionListener {

    /**
     * Created in onCreate before any step is shown, since onDoctorProfileConfirm loads the profile
     * through it.
     */
    private BookingViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_flow);
        // Scoped to this activity, so the same instance survives a rotation and is the one the
        // session screens get.
        viewModel = new ViewModelProvider(this).get(BookingViewModel.class);
        // A screen holding a reservation asks before it is left, and answers here.
        SelectAppointmentFragment.eclToCancelListener(this::onLeaveConfirmed);
        ConfirmRequestFragment.eclCancelAppointmentListener(this::onLeaveConfirmed);

        // Only on first creation: after a recreation the fragment manager restores the stack
        // itself, and showing the first step again would stack a duplicate.
        if (savedInstanceState == null) {
            // -1 when the extra is missing, and it is passed on as it is.
            int doctorId = getIntent().getIntExtra("doctorId", -1);
            if (getIntent().getBooleanExtra("doctorProfile", false)) {
                showFragment(DoctorProfileFragment.newInstance(doctorId));
            } else {
                // Starting on the sessions still waits for the profile, with showRating false, so
                // the session screen opens only once the view model holds a profile.
                onDoctorProfileConfirm(doctorId, false);
            }
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.fl_booking_container, fragment);
        // The first screen is not put on the back stack, so back on it finds a count of 0 and
        // finishes. For example, profile then sessions gives a count of 1, and back returns to the
        // profile.
        if (fragmentManager.findFragmentById(R.id.fl_booking_container) != null) {
            transaction.addToBackStack(null);
        }
        // Steps follow server answers, which may come while the screen is in the background.
        transaction.commitAllowingStateLoss();
        // The spinner stays until the first screen is shown, which, when starting on the sessions,
        // is after the profile arrives.
        findViewById(R.id.pb_loading).setVisibility(View.GONE);
    }

    /**
     * false means the user chose to stay, and nothing changes.
     */
    private void onLeaveConfirmed(Boolean leave) {
        if (leave) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fl_booking_container);
        if (current instanceof ConfirmRequestFragment) {
            ((ConfirmRequestFragment) current).cancelAppointment();
        } else if (current instanceof SelectAppointmentFragment) {
            ((SelectAppointmentFragment) current).checkCancellationForEcl();
        } else {
            // The profile and package screens hold no reservation, so they go back at once.
            onLeaveConfirmed(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up follows the same rules as back, including the screens' questions.
        onBackPressed();
        return true;
    }

    @Override
    public void onDoctorProfileConfirm(int doctorId, boolean showRating) {
        // The callback runs once, on the first profile; sessions and a selection from an earlier
        // doctor are dropped first.
        viewModel.setDoctorProfile(this, doctorId,
                profile -> showFragment(SelectAppointmentFragment.newInstance(doctorId, showRating)));
    }

    @Override
    public void onDoctorProfileSelected(int doctorId) {
        // Another profile goes on top, and back returns to the screen under it.
        showFragment(DoctorProfileFragment.newInstance(doctorId));
    }

    @Override
    public void onAppointmentSelected(int consultantId, AppointmentInterface appointment, SessionInterface session) {
        // No package step: the confirmation goes straight over the sessions, with a null
        // subscription.
        showFragment(ConfirmRequestFragment.newInstance(consultantId, appointment, session, null));
    }

    @Override
    public void onSubscriptionAvailable(int consultantId, AppointmentInterface appointment, SessionInterface selectedSession, List<SubscriptionPackage> subsPackages) {
        // The packages are copied into a new ArrayList, so later changes to the caller's list do
        // not reach the fragment.
        showFragment(SubscriptionFragment.newInstance(consultantId, appointment, selectedSession, new ArrayList<>(subsPackages)));
    }

    @Override
    public void onSubscriptionSelected(int consultantId, AppointmentInterface appointment, SessionInterface selectedSession, Subscription selectedSubs) {
        // The confirmation takes the package screen's place: leaving it releases the reservation,
        // so back goes to the sessions.
        getSupportFragmentManager().popBackStack();
        // The pop is queued before this replace, so it runs first: sessions and packages become
        // sessions and confirmation.
        showFragment(ConfirmRequestFragment.newInstance(consultantId, appointment, selectedSession, selectedSubs));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The confirmation asks for its permissions through the activity.
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
