/*
 * Lets a user pick a consultation session for one consultant and starts its booking. The platforms
 * in the doctor profile are read from the activity-scoped BookingViewModel, and each is mapped to
 * a video or hospital tab. The fragment loads each platform's sessions and tracks the selected
 * session to show its price. Tapping the price indicator runs createAppointment, which does one of
 * two things: users with role "7" load their sub patients and go to employee search, and everyone
 * else goes through DoctorRepository and then handleECL. Results reach the host activity through
 * the static mCallback listener. The static fields selectedSession, isECLProcessing, mCallback and
 * eclCancelCallback are shared by all instances. Clearing isECLProcessing, either on failure or
 * when the user confirms leaving in checkCancellationForEcl, makes isEclLeft drop a late answer
 * for an external session.
 */
package com.developer.odoc.newflow.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.R;
import com.developer.odoc.dialog.ODocDialog;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.employee.SearchEmployeeActivity;
import com.developer.odoc.newflow.BookingViewModel;
import com.developer.odoc.newflow.SubPatientViewModel;
import com.developer.odoc.newflow.adapter.SessionsViewPagerAdapter;
import com.developer.odoc.newflow.model.DoctorProfile;
import com.developer.odoc.newflow.model.SessionInterface;
import com.developer.odoc.newflow.model.scheduler.AppointmentInterface;
import com.developer.odoc.newflow.model.subs.Subscription;
import com.developer.odoc.newflow.model.subs.SubscriptionPackage;
import com.developer.odoc.newflow.repositories.B2cSubsRepository;
import com.developer.odoc.newflow.repositories.DoctorRepository;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.ui.LocationView;
import com.developer.odoc.newflow.ui.PriceIndicatorView;
import com.developer.odoc.singleton.CleverTapSingleton;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;
import com.nispok.snackbar.Snackbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import life.odoc.logger.Log;

public class SelectAppointmentFragment extends Fragment {

    private static final String TAG = "SelectFragment";
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String CONSULTANT_ID = "consultantId";
    private static final String SHOW_RATING = "showRating";

    /**
     * Wait before the reservation-delay snackbar appears while an external-session booking is
     * still running: 10000 ms, ten seconds.
     */
    private static final int BOOKING_IN_PROGRESS_DELAY_MS = 10000;

    /**
     * Static, so the selection is shared by every instance and outlives this one; a booking
     * request keeps the session that was selected when it was sent.
     */
    public static SessionInterface selectedSession;

    /**
     * Set to true only when a booking for a session with an externalSession is sent. It is cleared
     * when that answer is handled, in showError, or when the user confirms leaving. isEclLeft
     * treats a false value on an external session as "left", so clearing it before the answer
     * arrives makes handleECL and the booking callback drop that answer.
     */
    private static boolean isECLProcessing = false;

    /**
     * Taken from the activity's ViewModelProvider, so the doctor profile, session lists and
     * selected session are those held for the whole activity.
     */
    private BookingViewModel viewModel;

    private ViewPager vpSessionContainer;
    private SessionsViewPagerAdapter sessionsViewPagerAdapter;
    /**
     * Static, and set in onAttach to the host activity; every booking result and subscription
     * offer from this fragment is delivered to it.
     */
    public static OnSelectAppointmentActionListener mCallback;


    private int consultantId;
    private LocationView locationView;
    private PriceIndicatorView priceIndicatorView;

    private boolean showRatings;
    private TextView tvHeaderTitle;
    private TextView tvHeaderSubTitle;


    /**
     * Created anew for each booking; its pending runnable shows delaySnackBar, and handleApiError
     * and handleECL remove it once an answer arrives.
     */
    private Handler delayHandler;
    private Snackbar delaySnackBar;
    private Snackbar fetchingSnackBar;
    /**
     * The doctor profile's platform keys, with "moh" rewritten to "odoc" in onCreateView; the
     * first entry decides which tab starts active when there are several.
     */
    private List<String> platforms;

    private SubPatientViewModel subPatientViewModel;

    /**
     * Receives true when leaving may go ahead and false when the user chose to stay; installed
     * through eclToCancelListener and read by checkCancellationForEcl.
     */
    private static Repository.Callback<Boolean> eclCancelCallback;

    /**
     * Static, so the listener installed here is used by whichever instance later runs
     * checkCancellationForEcl.
     */
    public static void eclToCancelListener(Repository.Callback<Boolean> callback) {
        SelectAppointmentFragment.eclCancelCallback = callback;
    }

    private LocationView lvPhysical, lvVideo;

    private DoctorProfile doctorProfile;

    public SelectAppointmentFragment() {
        // Required empty public constructor
    }

    /**
     * A null showRating leaves the key out of the bundle, so onCreate falls back to false.
     */
    public static SelectAppointmentFragment newInstance(int consultantId, Boolean showRating) {
        SelectAppointmentFragment fragment = new SelectAppointmentFragment();
        Bundle args = new Bundle();
        args.putInt(CONSULTANT_ID, consultantId);
        if (showRating != null) {
            args.putBoolean(SHOW_RATING, showRating);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments consultantId stays 0 and showRatings stays false.
        if (getArguments() != null) {
            consultantId = getArguments().getInt(CONSULTANT_ID);
            showRatings = getArguments().getBoolean(SHOW_RATING, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(requireActivity()).get(BookingViewModel.class);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_appointment, container, false);


        try {

            // requireNonNull throws if the profile has not been loaded yet; the catch at the end
            // of this method then shows an error toast and switches to NavigationActivity. The
            // loop below writes into this same list in place.
            this.platforms = Objects.requireNonNull(viewModel.getDoctorProfile().getValue()).platforms;

            // Rewrites "moh" entries to "odoc" so they use the video tab; locationViewMap has no
            // "moh" key, so without this the visibility loop would fail on a null view.
            for (int i = 0; i < platforms.size(); i++) {
                if (platforms.get(i).equals("moh")) {
                    platforms.set(i, "odoc");
                }
            }

            // Scoped to this fragment, and init must run before checkSubPatientAvailability calls
            // getAllPatients.
            subPatientViewModel = new ViewModelProvider(this).get(SubPatientViewModel.class);
            subPatientViewModel.init();


            // fetchingSnackBar is shown while hospital sessions load; delaySnackBar is shown ten
            // seconds into an external booking. Both use the same colours.
            fetchingSnackBar = Snackbar.with(requireActivity()).text(R.string.echannelling_fetching_delay);
            fetchingSnackBar.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.doctorProfileBookButtonBg));
            fetchingSnackBar.textColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite));

            delaySnackBar = Snackbar.with(requireActivity()).text(R.string.echannelling_reservation_delay);
            delaySnackBar.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.doctorProfileBookButtonBg));
            delaySnackBar.textColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite));

            vpSessionContainer = view.findViewById(R.id.vp_session_container);

            Toolbar toolbar = view.findViewById(R.id.toolbar);

            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The page listener below treats page 0 as the video sessions and page 1 as the
            // hospital sessions.
            sessionsViewPagerAdapter = new SessionsViewPagerAdapter(getChildFragmentManager(), platforms);
            vpSessionContainer.setAdapter(sessionsViewPagerAdapter);

            tvHeaderTitle = view.findViewById(R.id.tv_type_header_title);
            tvHeaderSubTitle = view.findViewById(R.id.tv_type_header_sub_title);
            lvPhysical = view.findViewById(R.id.lv_hospital);
            lvVideo = view.findViewById(R.id.lv_video);
            priceIndicatorView = view.findViewById(R.id.priceIndicatorView);


            // Maps a platform key to its tab view; "ecl" and "heartaid" share the physical tab.
            Map<String, LocationView> locationViewMap = new HashMap<>();

            lvVideo.setIcon(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_video_consultation));
            lvPhysical.setIcon(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_physical_location));

            lvVideo.setTitle(getString(R.string.select_appointment_fragment_video_label));
            lvPhysical.setTitle(getString(R.string.select_appointment_fragment_hospital_label));
            // Tab taps switch pages through showSessios, which accepts only "odoc" and "ecl".
            lvVideo.setOnClickListener(_view -> {
                showSessios("odoc");
            });

            lvPhysical.setOnClickListener(_view -> {
                showSessios("ecl");
            });


            // Top padding equal to the status bar height, or 0 if that dimension is not found.
            view.setPadding(0, getStatusBarHeight(), 0, 0);


            locationViewMap.put("odoc", lvVideo);
            locationViewMap.put("ecl", lvPhysical);
            locationViewMap.put("heartaid", lvPhysical);


            // Both tabs start hidden; the platform loop below reveals only those listed in the
            // profile.
            lvPhysical.setVisibility(View.GONE);
            lvVideo.setVisibility(View.GONE);

            // Clears any selection left in the static field by an earlier instance and disables
            // the book action until a session is chosen.
            sessionSelected(null);

            // The price indicator works as the book button; passing false lets a session's notes
            // dialog appear before booking.
            priceIndicatorView.setOnClickListener(_view -> {
                createAppointment(false);
            });

            vpSessionContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Page 0 gets the video header and active video tab; any other page gets the
                    // hospital header, with the physical tab active only on page 1.
                    if (i == 0) {
                        changeHeaderStrings(true);
                    } else {
                        changeHeaderStrings(false);
                    }
                    lvVideo.setIsActive(i == 0);
                    lvPhysical.setIsActive(i == 1);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

            });

            // For each platform, this shows its tab and starts loading sessions. The observer uses
            // the activity as lifecycle owner, so it lives as long as the activity and not just
            // this view. A key missing from the map leaves locationView null and ends in the catch
            // below.
            for (int i = 0; i < platforms.size(); i++) {

                String platform = platforms.get(i);
                locationView = locationViewMap.get(platform);
                locationView.setVisibility(View.VISIBLE);
                viewModel.loadSessions(platform).observe(requireActivity(),
                        resource -> {
                            // For "ecl" or "heartaid", an updating resource shows a non-swipeable,
                            // indefinite fetching snackbar. The first later non-updating resource
                            // dismisses it. Loading "odoc" shows nothing.
                            if (resource != null && resource.isUpdating) {
                                if (platform.equals("ecl") || platform.equals("heartaid")) {
                                    fetchingSnackBar.swipeToDismiss(false);
                                    fetchingSnackBar.duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE);
                                    fetchingSnackBar.show(getActivity());
                                }
                            } else {
                                if (resource != null && (platform.equals("ecl") || platform.equals("heartaid"))) {
                                    if (fetchingSnackBar.isShowing()) {
                                        fetchingSnackBar.dismiss();
                                    }
                                }
                            }
                        });
            }
            // With one platform, only the header is set for it. With more, the first platform's
            // tab is forced active; for example ["ecl","odoc"] makes the physical tab active and
            // the video tab inactive.
            if (platforms.size() == 1) {
                if (platforms.get(0).equals("odoc")) {
                    changeHeaderStrings(true);
                } else {
                    changeHeaderStrings(false);
                }
            } else {
                if (platforms.get(0).equals("odoc")) {
                    lvVideo.setIsActiveForce(true);
                    lvPhysical.setIsActiveForce(false);
                } else {
                    lvVideo.setIsActiveForce(false);
                    lvPhysical.setIsActiveForce(true);
                }
            }

            // Observed with the view lifecycle; each change rewrites selectedSession and the shown
            // price.
            viewModel.getSelectedSession().observe(getViewLifecycleOwner(), this::sessionSelected);
            viewModel.getDoctorProfile().observe(getViewLifecycleOwner(), this::setDoctorDetail);

        } catch (Exception e) {
            Log.debug(TAG, "doctor profile cannot be accessed", e);
            Toast.makeText(getActivity(), getString(R.string.error_defaultMessage), Toast.LENGTH_SHORT).show();
            CommonFunctions.changeactivity(getActivity(), NavigationActivity.class);
        }


        return view;
    }

    /**
     * showNotes is true only when the user has already accepted a session's notes, which skips
     * both notes dialogs on the rerun. Users with role "7" who are not rebooking are sent to
     * sub-patient lookup and employee search; everyone else books selectedSession directly.
     */
    private void createAppointment(boolean showNotes) {


        if (doctorProfile != null) {
            CleverTapSingleton.getInstance().pickedUpSession(doctorProfile);
        }

        // Rebook flag from the temporary-data preferences; when true, role "7" users skip the
        // sub-patient path and book directly.
        Boolean isRebook = getActivity().getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getBoolean("rebookIdentifier", false);


        // Add sub patient
        PatientCreateResponse patientCreate = CommonFunctions.getPatientDetail(getActivity());
        if (patientCreate.getUser().getRole_ids() != null && patientCreate.getUser().getRole_ids().contains("7") && !isRebook) {

            if (getActivity() != null) {
                CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));
            }

            PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(getActivity());
            // Partner patient id is Constants.PATIENT_ID_PREFIX followed by the user's id.
            String ePartnerPatientId = Constants.PATIENT_ID_PREFIX + patientCreateResponse.getUser().getId();

            SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            // Stores the consultant under "consultationID" and raises the global
            // IS_PROFILE_CLICKED flag before leaving for employee search.
            Constants.IS_PROFILE_CLICKED = true;
            mEditor.putInt("consultationID", consultantId);
            mEditor.apply();
            checkSubPatientAvailability(ePartnerPatientId);

        } else {

            if (selectedSession != null) {
                // External-session notes are checked before scheduler notes, and Proceed reruns
                // with showNotes true. So one tap shows at most one notes dialog before the
                // booking is sent.
                if (!showNotes && selectedSession.externalSession != null && selectedSession.externalSession.notes != null) {
                    new ODocDialog(requireActivity(), getString(R.string.doctor_notes_warning), selectedSession.externalSession.notes,
                            getString(R.string.doctor_notes_proceed),
                            getString(R.string.label_cancel), R.drawable.info1) {
                        @Override
                        public void onDone() {
                            createAppointment(true);
                            dismiss();
                        }

                        @Override
                        public void onCancel() {
                            dismiss();

                        }
                    }.show();
                } else if (!showNotes && selectedSession.schedulerSession != null && selectedSession.schedulerSession.getNotes() != null) {
                    new ODocDialog(requireActivity(), getString(R.string.doctor_odoc_notes_warning), selectedSession.schedulerSession.getNotes(),
                            getString(R.string.doctor_notes_proceed),
                            getString(R.string.label_cancel), R.drawable.info1) {
                        @Override
                        public void onDone() {
                            createAppointment(true);
                            dismiss();
                        }

                        @Override
                        public void onCancel() {
                            dismiss();

                        }
                    }.show();
                } else {


                    // Puts the book button into its processing state until handleApiError or
                    // handleECL releases it.
                    priceIndicatorView.setProcessing(true);
                    delayHandler = new Handler();

                    // Only external sessions mark an ECL booking in progress and schedule the
                    // delay snackbar. If the booking is still running after ten seconds, the
                    // snackbar shows for 120000 ms.
                    if (selectedSession.externalSession != null) {
                        isECLProcessing = true;
                        delayHandler.postDelayed(() -> {
                            if (getActivity() != null) {
                                delaySnackBar.duration(120000);
                                delaySnackBar.swipeToDismiss(false);
                                delaySnackBar.show(getActivity());
                            }
                        }, BOOKING_IN_PROGRESS_DELAY_MS);
                    }

                    // Captured so the callbacks judge the session that was actually sent, even if
                    // the static selectedSession changes meanwhile.
                    final SessionInterface session = selectedSession;
                    DoctorRepository.getInstance().createAppointment(session, new Repository.Callback<AppointmentInterface>() {
                        @Override
                        public void onSuccess(AppointmentInterface result) {
                            // The request result is ignored if the selection was cleared, the
                            // user confirmed leaving an external booking, or the session has
                            // neither session type.
                            if (selectedSession != null && !isEclLeft(session) && (session.externalSession != null || session.schedulerSession != null)) {
                                // A quote total above 0 goes through handleECL to look for
                                // subscription packages. A total of 0 releases the UI and hands
                                // the appointment straight to the listener, with no package
                                // lookup.
                                if (session.quote.getTotal() > 0) {
                                    handleECL(result, session);
                                } else {
                                    isECLProcessing = false;
                                    handleApiError();
                                    mCallback.onAppointmentSelected(consultantId, result, session);
                                }
                            }
                        }

                        @Override
                        public void onError(Exception ex) {
                            // Both failure paths release the UI first. showError then shows a
                            // dialog only if isECLProcessing is still set, so a failed video
                            // booking shows none.
                            handleApiError();
                            onApiError(ex);
                        }

                        @Override
                        public void onFail(String message) {
                            handleApiError();
                            onApiFail(message);

                        }
                    });
                }
            } else {

                // Reached only with no selection; the book action is disabled in that state, but
                // this fallback leaves for NavigationActivity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                    CommonFunctions.changeactivity(getActivity(), NavigationActivity.class);
                }
            }
        }


    }

    /**
     * Asks for the consultant's subscription packages. A non-empty list goes to
     * onSubscriptionAvailable; a null or empty list, an error or a failure all fall back to
     * onAppointmentSelected. Every branch first drops the answer if the user left during the
     * booking.
     */
    private void handleECL(AppointmentInterface result, SessionInterface session) {
        B2cSubsRepository.getInstance().getPackages(consultantId, new Repository.Callback<List<SubscriptionPackage>>() {
            @Override
            public void onSuccess(List<SubscriptionPackage> subscriptionPackages) {
                if (isEclLeft(session)) return;
                isECLProcessing = false;
                delaySnackBar.dismiss();
                priceIndicatorView.setProcessing(false);

                // Removes the pending delay-snackbar runnable so it cannot appear after the result
                // is handled.
                delayHandler.removeCallbacksAndMessages(null);

                if (subscriptionPackages != null && !subscriptionPackages.isEmpty()) {
                    mCallback.onSubscriptionAvailable(consultantId, result, session, subscriptionPackages);
                } else {
                    mCallback.onAppointmentSelected(consultantId, result, session);
                }
            }

            @Override
            public void onError(Exception ex) {
                if (isEclLeft(session)) return;
                isECLProcessing = false;
                handleApiError();
                mCallback.onAppointmentSelected(consultantId, result, session);
            }

            @Override
            public void onFail(String message) {
                if (isEclLeft(session)) return;
                isECLProcessing = false;
                handleApiError();
                mCallback.onAppointmentSelected(consultantId, result, session);
            }
        });
    }

    /**
     * True when the user confirmed leaving while this external session's booking ran: its answer
     * is dropped.
     */
    private static boolean isEclLeft(SessionInterface session) {
        // For a session without an externalSession this is always false, so video bookings are
        // never dropped here.
        return session.externalSession != null && !isECLProcessing;
    }

    /**
     * Undoes the UI of an in-flight booking but leaves isECLProcessing unchanged; callers clear
     * that flag themselves or leave it for showError.
     */
    private void handleApiError() {
        delaySnackBar.dismiss();
        delayHandler.removeCallbacksAndMessages(null);
        priceIndicatorView.setProcessing(false);
    }

    /**
     * Switches page and header, then shows the price range of that platform's already-loaded
     * sessions. Any key other than "odoc" or "ecl" throws, so "heartaid" is never routed here.
     */
    private void showSessios(final String platform) {

        switch (platform) {
            case "odoc":
                vpSessionContainer.setCurrentItem(0);
                changeHeaderStrings(true);
                break;
            case "ecl":
                vpSessionContainer.setCurrentItem(1);
                changeHeaderStrings(false);
                break;
            default:
                throw new RuntimeException("Un supported platform " + platform);
        }

        // Reads only the current value without subscribing; if loading has not finished,
        // setPrice(null) clears the shown price.
        Repository.Resource<List<SessionInterface>> resource = viewModel.getSessions(platform).getValue();
        if (resource != null && resource.data != null) {
            setPrice(resource.data);
        } else {
            setPrice(null);
        }
    }

    /**
     * Finds the lowest summary price and whether any two consecutive priced sessions differ;
     * sessions without a full quote are skipped. Prices 1500, 2000, 1500 show "1500.0" with
     * "upwards", and all at 1000 show "1000.0" with "per visit". With no priced session both
     * values are null.
     */
    private void setPrice(List<SessionInterface> sessions) {

        //Find min price and see if there is a price variation
        Float minimumPrice = null;
        Float lastPriceObserved = null;
        boolean priceVariation = false;

        if (sessions == null || sessions.size() == 0) {
            priceIndicatorView.setPrice(null);
        } else {
            for (SessionInterface session_ : sessions) {

                if (session_ != null && session_.quote != null && session_.quote.renderItems != null && session_.quote.renderItems.summary != null) {

                    float price = session_.quote.renderItems.summary.value.getValue();

                    if (minimumPrice == null) {
                        minimumPrice = price;
                    } else {
                        minimumPrice = minimumPrice > price ? price : minimumPrice;
                    }

                    if (lastPriceObserved == null) {
                        lastPriceObserved = price;
                    } else {
                        // The Float is unboxed for a numeric compare with the float; once a
                        // variation is seen it stays true.
                        priceVariation = priceVariation ? true : lastPriceObserved != price;
                        lastPriceObserved = price;
                    }
                }

            }
            if (priceVariation) {
                priceIndicatorView.setPrice(minimumPrice.toString(), "upwards");
            } else {
                priceIndicatorView.setPrice(minimumPrice != null ? minimumPrice.toString() : null, minimumPrice != null ? "per visit" : null);
            }
        }
    }

    /**
     * A null profile is ignored; the stored profile is passed to the analytics call in
     * createAppointment.
     */
    private void setDoctorDetail(DoctorProfile _doctorProfile) {
        if (_doctorProfile != null) {
            this.doctorProfile = _doctorProfile;
            priceIndicatorView.setReviews(_doctorProfile.noOfConsultations);
        }
    }

    private void changeHeaderStrings(boolean isVideo) {
        if (isVideo) {
            tvHeaderTitle.setText(getResources().getString(R.string.video_tv_type_header_text));
            tvHeaderSubTitle.setText(getResources().getString(R.string.video_tv_type_header_sub_text));
        } else {
            tvHeaderTitle.setText(getResources().getString(R.string.hospital_tv_type_header_text));
            tvHeaderSubTitle.setText(getResources().getString(R.string.hospital_tv_type_header_sub_text));
        }

    }

    /**
     * Writes the shared static selection; null clears the price and disables booking. A price of 0
     * shows "free" unless showRatings is set; otherwise the summary value's own text is shown.
     * Only an "odoc" session updates the video tab price; any other platform updates the physical
     * tab.
     */
    private void sessionSelected(SessionInterface session) {
        selectedSession = session;
        if (session == null) {
            priceIndicatorView.setPrice(null);
            priceIndicatorView.setActionEnabled(false);
        } else {
            float price = session.quote.renderItems.summary.value.value;
            String priceStr = !showRatings && price == 0 ? "free" : session.quote.renderItems.summary.value.toString();
            priceIndicatorView.setPrice(priceStr);
            if (session.platform.equals("odoc")) {
                lvVideo.setPrice(priceStr);
            } else {
                lvPhysical.setPrice(priceStr);
            }
            priceIndicatorView.setActionEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Implemented by the host activity, as onAttach requires.
     */
    public interface OnSelectAppointmentActionListener {
        public void onAppointmentSelected(final int consultantId, final AppointmentInterface appointment, final SessionInterface session);

        public void onSubscriptionAvailable(final int consultantId, final AppointmentInterface appointment, SessionInterface selectedSession, List<SubscriptionPackage> subsPackages);

        public void onSubscriptionSelected(final int consultantId, final AppointmentInterface appointment, SessionInterface selectedSession, Subscription selectedSubs);
    }

    /**
     * Looks up the system "status_bar_height" dimension by name and returns 0 when the identifier
     * is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The host must implement OnSelectAppointmentActionListener or attaching throws
     * ClassCastException; it is stored in the static mCallback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSelectAppointmentActionListener) {
            mCallback = (OnSelectAppointmentActionListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnDoctorProfileActionListener");
        }
    }

    /**
     * Uses the default error text only while attached to a context, and always logs the exception.
     */
    public void onApiError(Exception ex) {
        if (getContext() != null) showError(getString(R.string.error_defaultMessage));
        life.odoc.logger.Log.error(TAG,ex.getMessage(), ex);

    }

    public void onApiFail(String message) {
        showError(message);
        life.odoc.logger.Log.error(TAG, message);

    }

    /**
     * Acts only while an ECL booking is marked as running, clearing that mark first. It shows a
     * dialog with a dismiss button and a call-support button. When the configured number is "Not
     * Available", the support button shows a toast instead of opening the dialer.
     */
    public void showError(String message) {
        if (isECLProcessing) {
            isECLProcessing = false;
            if (getActivity() != null) {

                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.error_defaultTitle)
                        .setMessage(message)
                        .setPositiveButton(R.string.error_defaultAction, (dialog, which) -> {
                        })
                        .setNeutralButton(R.string.error_callCCAction, (dialog, which) -> {
                            if (ODocConfig.ODOC_SUPPORT_PHONE_NUMBER.equals("Not Available")) {
                                Toast.makeText(getContext(), getString(R.string.hotline_not_available_msg), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + ODocConfig.ODOC_SUPPORT_PHONE_NUMBER));
                                startActivity(intent);
                            }
                        }).show();
            }
        }
    }


    /**
     * Runs on every emission of the patient list: it closes the progress bar and replaces the
     * cached "subPatientsData" JSON, storing it only for a non-empty list. It then opens
     * SearchEmployeeActivity. A null list or any exception ends in a server-error toast instead.
     */
    private void checkSubPatientAvailability(String ePartnerPatientId) {
        subPatientViewModel.getAllPatients(ePartnerPatientId).observe(getViewLifecycleOwner(), subPatientResponses -> {

            CommonFunctions.destroyProgressBar();
            try {
                // commit writes synchronously, so the old list is gone before a new one may be
                // stored below.
                getActivity().getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).edit().remove("subPatientsData").commit();

                Gson gson = new Gson();

                if (subPatientResponses.length > 0) {
                    SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                    mEditor.putString("subPatientsData", gson.toJson(subPatientResponses));
                    mEditor.apply();
                }


                Intent checkDoctorProfile = new Intent(getActivity(), SearchEmployeeActivity.class);
                startActivity(checkDoctorProfile);


            } catch (Exception e) {
                CommonFunctions.destroyProgressBar();
                Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * While an ECL booking runs, this asks the user to confirm leaving. Confirm clears the mark
     * and the UI and reports true; cancel reports false. With no booking running it reports true
     * at once. While processing without an activity, no answer is given.
     */
    public void checkCancellationForEcl() {
        if (isECLProcessing) {
            if (getActivity() != null) {

                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.are_you_sure))
                        .setMessage(getResources().getString(R.string.cancel_appointment))
                        .setPositiveButton(R.string.dialog_action_confirm, (dialog, which) -> {
                            isECLProcessing = false;
                            handleApiError();
                            if (SelectAppointmentFragment.eclCancelCallback != null) {
                                SelectAppointmentFragment.eclCancelCallback.onSuccess(true);
                            }
                            dialog.dismiss();
                        })
                        .setNeutralButton(R.string.dialog_action_cancel, (dialog, which) -> {
                            if (SelectAppointmentFragment.eclCancelCallback != null) {
                                SelectAppointmentFragment.eclCancelCallback.onSuccess(false);
                            }
                            dialog.dismiss();
                        }).show();
            }
        }else{
            if(SelectAppointmentFragment.eclCancelCallback!=null){
                SelectAppointmentFragment.eclCancelCallback.onSuccess(true);
            }
        }
    }
}
