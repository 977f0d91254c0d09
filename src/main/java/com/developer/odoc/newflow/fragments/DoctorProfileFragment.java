/*
 * Shows one doctor's profile screen. The doctor id comes from the fragment arguments, and
 * BookingViewModel supplies the profile; each time the profile LiveData emits, the header, the
 * detail sections, the rating and the similar-doctor list are filled, and then sessions are loaded
 * to show availability. A consultation-status LiveData from ConversationsRepository keeps
 * bookingEnabled and currentConsultationStatus current. onRequestVisit reads that state to book
 * through the host, reopen an ongoing consultation, or ask the user to retry. When there are no
 * sessions, the price view leaves primary mode and a tap dials the support number instead.
 */
package com.developer.odoc.newflow.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Model.CurrentConsutationStatus;
import com.developer.odoc.R;
import com.developer.odoc.chatkit.activties.HolderMessagesActivity;
import com.developer.odoc.chatkit.models.RoomConsultation;
import com.developer.odoc.dialog.ODocDialog;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.newflow.BookingViewModel;
import com.developer.odoc.newflow.adapter.CardAdapter;
import com.developer.odoc.newflow.adapter.MannerAdapter;
import com.developer.odoc.newflow.model.Availability;
import com.developer.odoc.newflow.model.DoctorCard;
import com.developer.odoc.newflow.model.DoctorProfile;
import com.developer.odoc.newflow.model.SessionInterface;
import com.developer.odoc.newflow.repositories.ConversationsRepository;
import com.developer.odoc.newflow.repositories.DoctorRepository;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.RoomRepository;
import com.developer.odoc.newflow.ui.PriceIndicatorView;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.newflow.utility.StringUtilities;
import com.developer.odoc.singleton.CleverTapSingleton;
import com.developer.odoc.singleton.LeapSingleton;
import com.developer.odoc.utils.CommonFunctions;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DoctorProfileFragment extends Fragment {

    private static final String TAG = "DoctorProfileFragment";
    /**
     * Bundle key under which newInstance stores the doctor id and onCreate reads it back.
     */
    private static final String DOCTOR_ID = "doctorId";
    private BookingViewModel viewModel;
    /**
     * Stays -1 when the fragment was created without arguments.
     */
    private int doctorId = -1;
    private int patientId;
    /**
     * False until a status arrives that is non-null and not in consultation; onRequestVisit
     * refuses to book while it is false.
     */
    private boolean bookingEnabled;
    /**
     * Null until the first profile emission sets it to false; it is sent to the host on confirm
     * and decides whether the price or "free" is shown.
     */
    private Boolean showRatings;
    /**
     * Holds the status only while it blocks booking, so the dialog in onRequestVisit can reopen
     * that consultation.
     */
    private CurrentConsutationStatus currentConsultationStatus;
    /**
     * Null until the view model's profile LiveData emits; onResume and onRequestVisit check for
     * that.
     */
    private DoctorProfile doctorProfile;
    private RoomRepository roomRepository = RoomRepository.getInstance();
    /**
     * Mandatory empty constructor for the fragment to be instantiated
     */
    public DoctorProfileFragment() {
    }

    /**
     * Use this factory method to create a new instance of this fragment
     * using the provided parameters.
     *
     * @param doctorId Doctor id to display
     * @return A new instance of fragment DoctorProfileFragment.
     */
    public static DoctorProfileFragment newInstance(int doctorId) {
        DoctorProfileFragment fragment = new DoctorProfileFragment();
        // Keeps this instance across configuration changes instead of recreating it.
        fragment.setRetainInstance(true);
        Bundle args = new Bundle();
        args.putInt(DOCTOR_ID, doctorId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the id keeps its -1 default.
            doctorId = getArguments().getInt(DOCTOR_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reads the signed-in patient's id from preferences, with 0 when none is stored; it
        // filters pending bookings and the status query.
        patientId = CommonFunctions.getPreference(getContext(),"CurrentPatientId",0);
        viewModel = new ViewModelProvider(this).get(BookingViewModel.class);
        // Gives setup to the view model as its callback, so profile rendering starts only from
        // that callback.
        viewModel.setDoctorProfile(this, Objects.requireNonNull(doctorId), result -> setup());

        View view = inflater.inflate(R.layout.fragment_doctor_profile, container, false);
        // Must run before the adapters and listeners below, because it binds rvManner, rvSimilar,
        // appBarLayout and the other view fields.
        loadXml(view);

        // Makes the layout's toolbar the action bar with an up arrow and a blank title.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        getActivity().setTitle("");

        // Switches the up-arrow colour and price colour mode as the header collapses.
        appBarLayout.addOnOffsetChangedListener(this::updateScrollTheme);
        mannerAdapter = new MannerAdapter(new ArrayList<>());
        rvManner.setAdapter(mannerAdapter);

        // A tap on a similar doctor's card is passed to the host through mCallback, which onAttach
        // set.
        similarAdapter = new CardAdapter(new ArrayList<>(), new CardAdapter.OnCardClickListener() {
            @Override
            public void onDoctorCardClicked(int doctorId) {
                mCallback.onDoctorProfileSelected(doctorId);
            }
        });
        rvSimilar.setAdapter(similarAdapter);

        //updating new custom property, to leapSingleton
        LeapSingleton.getInstance().updateCustomProperty("view_doctor_profile","true");
        // Bound to the view lifecycle, so status updates stop when the view is destroyed.
        ConversationsRepository.getInstance()
                .getCurrentStatus(patientId)
                .observe(getViewLifecycleOwner(), this::statusChange);
        return view;
    }

    private void loadSessions() {
        // Doctors whose platforms include "ecl" get no session lookup, and the availability line
        // is hidden.
        if (!doctorProfile.platforms.contains("ecl")) {
            viewModel.loadSessions("odoc")
                    .observe(getViewLifecycleOwner(), resource -> {
                        // Skips null results, results still updating, and results with no data, so
                        // the UI changes only on a finished load.
                        if (resource != null && !resource.isUpdating && resource.data != null) {
                            List<SessionInterface> sessions = resource.data;
                            // An empty session list counts as fully booked, which takes the price
                            // view out of primary mode.
                            doctorFullyBooked(sessions.isEmpty());
                            Long b = null;
                            // The wait is taken only from the first session, and only if it has a
                            // scheduler session. Example: an estimate 90 minutes ahead gives
                            // 5,400,000 ms, stored as 5,400 seconds.
                            if (sessions.size() > 0 && sessions.get(0).schedulerSession != null) {
                                Long waitTime = sessions.get(0).schedulerSession.getNextAppointment().getEstimate().getTime() - System.currentTimeMillis();
                                waitTime = waitTime / 1000;
                                b=waitTime;
                            }
                            // Shows the online text with a wait time only when a wait could be
                            // computed; otherwise it shows the offline text and the unavailable
                            // colour.
                            tvAvailability.setText((sessions.size() > 0 && b!=null) ? getString(R.string.doctorProfile_online, getWaitTime(b)) : getString(R.string.doctorProfile_offline));
                            tvAvailability.setTextColor(getResources().getColor((sessions.size() > 0 && b!=null) ? R.color.doctorProfile_available : R.color.doctorProfile_unavailable));
                        }

                    });
        } else {
            tvAvailability.setVisibility(View.GONE);
        }
    }

    /**
     * Converts a wait in seconds to a plural string. Integer division first truncates to whole
     * minutes; under 60 minutes it uses minutes, under 1440 it rounds up to hours, and otherwise
     * it rounds up to days. Example: 5,400 s gives 90 min, and ceil(1.5) gives 2 hours; 100,000 s
     * gives 1,666 min, and ceil(1.157) gives 2 days.
     */
    public String getWaitTime(Long waitTime) {
        waitTime = waitTime / 60; // minutes
        // A past estimate makes the value negative, so it takes this minutes branch.
        if (waitTime < 60) {
            return getResources().getQuantityString(R.plurals.next_available_time_minutes, (int) waitTime.longValue(), (int) waitTime.longValue());
        }
        if (waitTime < 1440) {
            int n = (int) Math.ceil(waitTime / 60D); // hours
            return getResources().getQuantityString(R.plurals.next_available_time_hours, n, n);
        }
        int n = (int) Math.ceil(waitTime / 1440D); // days
        return getResources().getQuantityString(R.plurals.next_available_time_days, n, n);
    }

    private void updateScrollTheme(AppBarLayout appBarLayout, int scroll) {

        // The offset equals the total scroll range only when the app bar is fully collapsed, and
        // then the black arrow is used over the collapsed bar; otherwise the white arrow is used.
        if (Math.abs(scroll) - appBarLayout.getTotalScrollRange() == 0) {
            if (getActivity() != null) {
                Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
            }
        } else {
            if (getActivity() != null) {
                Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
            }

        }

        // The colour mode flag is true while the header has scrolled less than the price view's
        // own height.
        priceIndicatorView.setColorMode(Math.abs(scroll) < priceIndicatorView.getHeight());
    }

    private void statusChange(CurrentConsutationStatus status) {

        // A null status is treated like an ongoing consultation; booking is disabled, and the
        // stored status becomes null, so onRequestVisit shows the retry toast instead of the
        // dialog.
        if (status == null || status.IsInConsultation) {
            bookingEnabled = false;
            currentConsultationStatus = status;
        } else {
            bookingEnabled = true;
            currentConsultationStatus = null;
        }
    }

    /**
     * Observes the profile with the view lifecycle. Each emission replaces the stored profile,
     * defaults showRatings to false only once, renders all sections, and loads sessions again.
     */
    private void setup() {

        viewModel.getDoctorProfile().observe(this.getViewLifecycleOwner(), r -> {

            doctorProfile = r;
            if(showRatings==null){
                showRatings = false;
            }
            setData();
            loadSessions();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is logged only when the profile is already loaded, so a resume before the first
        // emission logs nothing.
        if (doctorProfile!=null) {
            AnalyticsSingleton.getInstance().logDoctorProfileViewed(doctorProfile);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Binds every view field from the inflated layout, sets the leading icons, and wires the price
     * view's click to onRequestVisit.
     */
    private void loadXml(View view) {

        appBarLayout = view.findViewById(R.id.app_bar);
        tvAvailability = view.findViewById(R.id.tv_availability);
        tvSpeciality = view.findViewById(R.id.tv_speciality);
        tvSpecialityDescription = view.findViewById(R.id.tv_specialityDescription);
        tvName = view.findViewById(R.id.tv_name);
        tvLocation = view.findViewById(R.id.tv_location);
        tvAward = view.findViewById(R.id.tv_award);
        tvRegNo = view.findViewById(R.id.tv_reg_no);
        ivProfile = view.findViewById(R.id.iv_image);
        priceIndicatorView = view.findViewById(R.id.priceIndicatorView);

        // Section view
        llPracticeLocation = view.findViewById(R.id.ll_practicingLocations);
        tvPracticeLocation = view.findViewById(R.id.tv_practicingLocations);

        llInsight = view.findViewById(R.id.ll_insight);
        tvInsight = view.findViewById(R.id.tv_insight);
        ivInsight = view.findViewById(R.id.iv_insight);

        llProfessionalStatement = view.findViewById(R.id.ll_professionalStatement);
        tvProfessionalStatement = view.findViewById(R.id.tv_professionalStatement);

        llEducation = view.findViewById(R.id.ll_education);
        tvEducation = view.findViewById(R.id.tv_education);

        llBoardCert = view.findViewById(R.id.ll_boardCertification);
        tvBoardCert = view.findViewById(R.id.tv_boardCertification);

        llLanguages = view.findViewById(R.id.ll_languages);
        tvLanguages = view.findViewById(R.id.tv_languages);

        llHometown = view.findViewById(R.id.ll_hometown);
        tvHometown = view.findViewById(R.id.tv_hometown);

        llAboutODoc = view.findViewById(R.id.ll_aboutODoc);
        tvAboutODoc = view.findViewById(R.id.tv_aboutODoc);

        llManner = view.findViewById(R.id.ll_manner);
        tvManner = view.findViewById(R.id.tv_manner);
        rbManner = view.findViewById(R.id.rb_manner);
        rvManner = view.findViewById(R.id.rv_manner);

        llSimilar = view.findViewById(R.id.ll_similar);
        tvSimilar = view.findViewById(R.id.tv_similar);
        rvSimilar = view.findViewById(R.id.rv_similar);




        // Places each icon at the start of its text, so the icon follows the layout direction.
        tvLocation.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_map_pin), null, null, null);
        tvAward.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_award), null, null, null);
        tvRegNo.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_check_circle), null, null, null);

        priceIndicatorView.setOnClickListener(this::onRequestVisit);
    }

    private void doctorFullyBooked(boolean fullyBooked) {

        // Primary mode means a tap books the doctor; otherwise a tap calls the hotline.
        priceIndicatorView.setPrimaryAction(!fullyBooked);
    }

    private void setData() {

        // Loads the picture centre-cropped with a placeholder and no fade-in.
        Glide.with(getContext())
                .load(doctorProfile.pictureUrl)
                .centerCrop()
                .placeholder(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_user_placeholder))
                .dontAnimate()
                .into(ivProfile);


        Availability availability = doctorProfile.getAvailability();

        tvSpeciality.setText(doctorProfile.speciality);
        tvSpecialityDescription.setText(null);
        tvName.setText(doctorProfile.getName());
        tvAward.setText(doctorProfile.qualification);
        // A missing registration clears the text but leaves the view visible.
        tvRegNo.setText(doctorProfile.registration != null ? doctorProfile.registration.toString() : null);

        List<DoctorProfile.PracticeLocation> practiceLocations = doctorProfile.practiceLocations;
        // Builds HTML with a bold title, then one address per line, then a blank line after each
        // location. When the list is null or empty, this section is not touched.
        if (practiceLocations != null && !practiceLocations.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (DoctorProfile.PracticeLocation practiceLocation : practiceLocations) {
                stringBuilder.append("<b>" + practiceLocation.title + "</b><br/>");
                for (String address : practiceLocation.address) {
                    stringBuilder.append(address);
                    stringBuilder.append("<br/>");
                }
                stringBuilder.append("<br/>");
            }
            // Uses the flag-taking fromHtml on Android N and above, and the older single-argument
            // form below that.
            Spanned spannedInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(stringBuilder.toString(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(stringBuilder.toString());
            renderDetailViewWithSpannable(tvPracticeLocation, llPracticeLocation, spannedInfo);
        }
        // tvLocation is both the text and the container here, so the location line itself is
        // hidden.
        renderDetailView(tvLocation, tvLocation, null);
        // Each null passed here hides its section, which leaves hometown, education,
        // certifications, languages and similar doctors as the only detail sections that can show.
        renderDetailView(tvHometown, llHometown, doctorProfile.residence != null ? doctorProfile.residence.toString() : null);
        renderDetailView(tvInsight, llInsight, null);

        renderDetailView(tvProfessionalStatement, llProfessionalStatement, null);
        renderDetailView(tvEducation, llEducation, doctorProfile.education);
        if (doctorProfile.certifications != null) {
            // Certifications are joined with spaces and languages with newlines; the null check
            // keeps mergeStrings from receiving a null certification list.
            renderDetailView(tvBoardCert, llBoardCert, StringUtilities.mergeStrings(doctorProfile.certifications, " "));
        } else {
            renderDetailView(tvBoardCert, llBoardCert, null);
        }
        renderDetailView(tvLanguages, llLanguages, StringUtilities.mergeStrings(doctorProfile.languages, "\n"));
        renderDetailView(tvAboutODoc, llAboutODoc, null);

        setMannerItems();
        setSimilarCards();
        if (availability != null && availability.priceRange != null) {
            // Shows the minimum price when showRatings is true or the maximum price is non-zero;
            // otherwise it shows "free". Example: with showRatings false and a maximum of 0, the
            // label is "free".
            priceIndicatorView.setPrice(showRatings ||  availability.priceRange.max.value.value != 0 ? availability.priceRange.min.value.toString() : "free");
        }

        // The reviews slot is filled with the consultation count.
        priceIndicatorView.setReviews(doctorProfile.noOfConsultations);
    }

    private void setMannerItems() {
        TextView textView = tvManner;
        LinearLayout layout = llManner;
        int reviews = doctorProfile.noOfReviews;

        // Passing an empty string always hides the manner section; the rating bar is still given
        // the profile's rating.
        renderDetailView(textView, layout, "");
        rbManner.setRating(doctorProfile.rating);

    }

    private void setSimilarCards() {
        List<DoctorCard> cards = doctorProfile.getSimilar();
        // An empty list hides the section; otherwise the heading names the trimmed speciality.
        renderDetailView(tvSimilar, llSimilar, cards.size() == 0 ? "" : getString(R.string.doctorProfile_similar, doctorProfile.speciality.trim()));
        // The adapter gets the cards only when the section is visible, which is only when the list
        // is non-empty.
        if (llSimilar.getVisibility() == View.VISIBLE) {
            similarAdapter.setDataSet(cards);
        }
    }

    /**
     * Shows the section without checking for empty text.
     */
    private void renderDetailViewWithSpannable(TextView textView, View view, Spanned spannedInfo) {
        textView.setText(spannedInfo);
        view.setVisibility(View.VISIBLE);
    }

    private void renderDetailView(TextView textView, View view, String info) {

        // Trims first, so null, empty or blank text clears the view and removes its container from
        // layout. Example: "  " hides the section, and " MBBS " is shown as "MBBS".
        if (info != null && !info.trim().isEmpty()) {
            textView.setText(info.trim());
            view.setVisibility(View.VISIBLE);
        } else {
            textView.setText("");
            view.setVisibility(View.GONE);
        }
    }

    public void onRequestVisit(View v) {
        // Primary action books the doctor; otherwise the support hotline is dialed
        if (priceIndicatorView.isPrimaryAction()) {
            // Booking is blocked by a known consultation, so the dialog offers to reopen it and
            // names its doctor.
            if (!bookingEnabled && currentConsultationStatus != null) {
                DoctorRepository doctorRepository = DoctorRepository.getInstance();
                // Reads the repository's current value without waiting; when no profile is cached,
                // the message says "a doctor" instead.
                DoctorProfile doctorProfile = doctorRepository.getDoctorProfile(currentConsultationStatus.DoctorId).getValue();

                String doctorName = doctorProfile != null ? getString(R.string.already_in_consultation, doctorProfile.getName()) : getString(R.string.already_in_consultation, "a doctor");
                ODocDialog oDocDialog = new ODocDialog(
                        getContext(),
                        getString(R.string.doctor_profile_fragment_ongoing_consulation_dialog_title),
                        doctorName,
                        getString(R.string.doctor_profile_fragment_ongoing_consulation_dialog_done_text),
                        getString(R.string.doctor_profile_fragment_ongoing_consulation_dialog_cancel_text)
                ) {
                    @Override
                    public void onDone() {
                        // Fetches the patient's pending bookings, opens the chat for the first one
                        // that belongs to this patient, and stops after that one whether it opens
                        // or fails. An empty list or no match does nothing.
                        roomRepository.getPendingBookings(new Repository.Callback<List<RoomConsultation>>() {
                            @Override
                            public void onSuccess(List<RoomConsultation> data) {
                                for (RoomConsultation roomConsultation : data) {
                                    if (!(roomConsultation.getPatient_id() == patientId))
                                        continue;
                                    try {
                                        HolderMessagesActivity.start(getActivity(), currentConsultationStatus.PatientStatusId, currentConsultationStatus.DoctorId, null, false, roomConsultation.getPatient_id(), roomConsultation.getDoctor_id(), roomConsultation.getRoom(), roomConsultation.getId(), roomConsultation.getStatus(), roomConsultation.getCall_done(), roomConsultation.getCan_cancel(), roomConsultation.getPatient_name());
                                        // Finishes the host activity once the chat screen is
                                        // started.
                                        getActivity().finish();
                                    } catch (Exception e) {
                                        // On failure it shows an error and moves to
                                        // NavigationActivity, but only while the fragment is still
                                        // attached.
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                                            CommonFunctions.changeactivity(getActivity(), NavigationActivity.class);
                                        }
                                    }
                                    break;
                                }
                            }

                            @Override
                            public void onFail(String reason) {
                                // The callback can arrive after the fragment is detached, so the
                                // toast needs a live activity.
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Exception ex) {
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
                            }
                        }, patientId);
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }
                };
                oDocDialog.show();
                return;
            } else if (!bookingEnabled) {
                Toast.makeText(getContext(), R.string.msg_please_try_again_in_a_moment, Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (doctorProfile != null) {
                    CleverTapSingleton.getInstance().clickedOnBookBtn(doctorProfile);
                }
                // Hands the doctor id and rating flag to the host, which carries on with booking.
                mCallback.onDoctorProfileConfirm(doctorId,showRatings);
            }
        } else {
            // "Not Available" marks that no hotline is configured.
            if (ODocConfig.ODOC_SUPPORT_PHONE_NUMBER.equals("Not Available")) {
                Toast.makeText(getContext(), getString(R.string.hotline_not_available_msg), Toast.LENGTH_SHORT).show();

            } else {
                // ACTION_DIAL opens the dialer with the number filled in; the user still places
                // the call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + ODocConfig.ODOC_SUPPORT_PHONE_NUMBER));
                startActivity(dialIntent);
            }
            return;
        }
    }

    // ---------------
    // Data Communication
    // ---------------

    /**
     * Callback interface to be implemented by container
     */
    public interface OnDoctorProfileActionListener {
        /**
         * Called when the user confirms booking this doctor.
         */
        void onDoctorProfileConfirm(int doctorId, boolean showRating);

        /**
         * Called when a similar doctor's card is tapped, so the host can show that profile.
         */
        void onDoctorProfileSelected(int doctorId);
    }

    /**
     * Set in onAttach and used for card taps and booking confirmation.
     */
    private OnDoctorProfileActionListener mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with ClassCastException.
        if (context instanceof OnDoctorProfileActionListener) {
            mCallback = (OnDoctorProfileActionListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnDoctorProfileActionListener");
        }
    }

    // ---------------
    // Views
    // ---------------

    AppBarLayout appBarLayout;

    /**
     * Hidden for doctors on the "ecl" platform; otherwise it shows online or offline.
     */
    TextView tvAvailability;
    TextView tvSpeciality;
    TextView tvSpecialityDescription;
    TextView tvName;
    TextView tvLocation;
    TextView tvAward;
    TextView tvRegNo;
    ImageView ivProfile;
    /**
     * Shows price and count, and its primary flag chooses between booking and dialing on tap.
     */
    PriceIndicatorView priceIndicatorView;

    LinearLayout llPracticeLocation;
    TextView tvPracticeLocation;

    LinearLayout llInsight;
    TextView tvInsight;
    ImageView ivInsight;

    LinearLayout llProfessionalStatement;
    TextView tvProfessionalStatement;

    LinearLayout llEducation;
    TextView tvEducation;

    LinearLayout llBoardCert;
    TextView tvBoardCert;

    LinearLayout llLanguages;
    TextView tvLanguages;

    LinearLayout llHometown;
    TextView tvHometown;

    LinearLayout llAboutODoc;
    TextView tvAboutODoc;

    LinearLayout llManner;
    TextView tvManner;
    RatingBar rbManner;


    LinearLayout llSimilar;
    TextView tvSimilar;
    RecyclerView rvSimilar;
    /**
     * Created with an empty list and filled by setSimilarCards.
     */
    CardAdapter similarAdapter;

    /**
     * Bound to rvManner with an empty list that nothing here fills.
     */
    MannerAdapter mannerAdapter;
    RecyclerView rvManner;
}
