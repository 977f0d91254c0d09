/*
 * Shows the final review screen before a consultation is booked, and drives the booking from the
 * confirm tap through to opening the chat. The screen shows the doctor, the estimated time, the
 * quote lines and the payment method, and optionally a form to book for another person. On
 * confirm, the chain is onConfirmVisit, startFlow, updatePatientInfo, createBooking (permission
 * checks), proceedBookingFollow, then confirmBooking and checkBookingConfirmation, ending in
 * showChatView. The repositories report back through Repository.Callback. A local broadcast
 * receiver keeps the payment row in step with PaymentIntentService. Failures go to showError,
 * which maps the booking status to a message and may pop the back stack.
 */
package com.developer.odoc.newflow.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.Model.UserUpdateResponse;
import com.developer.odoc.Model.payment.PaymentOption;
import com.developer.odoc.R;
import com.developer.odoc.chatkit.activties.HolderMessagesActivity;
import com.developer.odoc.chatkit.utils.ChatConstants;
import com.developer.odoc.drawer.AdsWebViewActivity;
import com.developer.odoc.drawer.NavigationActivity;
import com.developer.odoc.home.PermissionRequestActivity;
import com.developer.odoc.newflow.adapter.ReceiptItemAdapter;
import com.developer.odoc.newflow.model.DoctorProfile;
import com.developer.odoc.newflow.model.SessionInterface;
import com.developer.odoc.newflow.model.booking.Booking;
import com.developer.odoc.newflow.model.scheduler.AppointmentInterface;
import com.developer.odoc.newflow.model.subs.Subscription;
import com.developer.odoc.newflow.repositories.AdsRepository;
import com.developer.odoc.newflow.repositories.B2cSubsRepository;
import com.developer.odoc.newflow.repositories.BookingRepository;
import com.developer.odoc.newflow.repositories.DoctorRepository;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.UserRepository;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;
import com.developer.odoc.newflow.utility.DateUtilities;
import com.developer.odoc.newflow.utility.HomeScreenAdsResponse;
import com.developer.odoc.payment.PaymentActivity;
import com.developer.odoc.services.PaymentIntentService;
import com.developer.odoc.singleton.BranchSingleton;
import com.developer.odoc.singleton.CleverTapSingleton;
import com.developer.odoc.singleton.LeapSingleton;
import com.developer.odoc.utils.CommonFunctions;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import life.odoc.logger.Log;
import life.odoc.utilities.CalendarHelper;
import life.odoc.utilities.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

import util.FileManager;

/**
 * Use the {@link ConfirmRequestFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConfirmRequestFragment extends Fragment {
  /**
   * Log tag passed to every Log call in this class.
   */
  private static final String TAG = "ConfirmFragment";
  /**
   * Argument bundle keys written by newInstance and read back in onCreate; the two must stay in
   * step.
   */
  private static final String PARCELABLE_APPOINTMENT = "appointment";
  private static final String PARCELABLE_SUBSCRIPTION = "subscription";
  private static final String PARCELABLE_SESSION = "session";
  private static final String DOCTOR_ID = "doctorId";
  /**
   * Static, so the listener is shared by every instance. It is invoked by cancelAppointment and by
   * the payment-change dialog for ecl sessions, and stays set after this fragment is gone.
   */
  private static Repository.Callback<Boolean> eclCancelAppointmentCallback;
  /**
   * Set from the host in onAttach and cleared in onDetach.
   */
  private static SelectAppointmentFragment.OnSelectAppointmentActionListener restartFragment;
  /**
   * Bucket name and base URL passed with each ad's file name to FileManager.decodeImageUrl to
   * build the banner image address.
   */
  private static final String GEN3_GENERAL_BUCKET = "gen3-general-resources-prod";
  private static final String CLOUD_FRONT_URL = "https://cdn.example/";
  /**
   * Keys of patientOverrideMap, which is handed to BookingRepository.createBooking when booking
   * for someone else.
   */
  public static final String CUSTOMER_FIRST_NAME = "firstName";
  public static final String CUSTOMER_LAST_NAME = "lastName";
  public static final String CUSTOMER_AGE = "age";
  public static final String CUSTOMER_GENDER = "gender";
  /**
   * Stays -1 only when no arguments were supplied; otherwise it is overwritten in onCreate.
   */
  private int doctorId = -1;
  private AppointmentInterface appointment;
  private DoctorProfile doctorProfile;
  private Booking booking;
  private BookingRepository repository = BookingRepository.getInstance();
  private UserRepository userRepository = UserRepository.getInstance();

  private Subscription subscription;
  private SessionInterface session;
  private ImageView ivDoctor;
  private ImageView ivPayment;
  private TextView tvPayment;
  private ImageView ivChevron;
  private TextView tvConsultantName;
  private TextView tvConsultantSpeciality;
  private TextView tvConsultationTime;
  private TextView tvConsultationInfo;
  private RecyclerView rvQuote;
  private ImageView banner;
  private LinearLayout patientDetailsLayout;
  private TextView patientName;
  private EditText patientAge;
  private TextView patientSex;
  private TextView eclNotice;
  private EditText childLayoutFirstName;
  private EditText childLayoutLastName;
  private EditText childLayoutAge;
  private Spinner childLayoutPatientGenderSpinner;
  private Spinner patientDetailsLayoutPatientGenderSpinner;
  private String customerAge, customerGender;
  /**
   * True for ecl appointments or subscription purchases. In that case a default payment option of
   * type BankTransfer is treated as if no option were chosen.
   */
  private boolean shouldHideBankTransfer;
  private ProgressDialog dialog;
  private AlertDialog paymentDialog;
  private ReceiptItemAdapter mAdapter;
  private LinearLayout childLayout;
  private Button bookingForSomeoneElseBtn;
  /**
   * to check if the screen is initialized for the first time
   */
  private boolean firstLoad = true;
  /**
   * Toggle state of the "booking for someone else" button. It is flipped only when
   * changeBookingForLayout is called with true.
   */
  private boolean btnClicked = false;
  /**
   * Read when confirming, to decide whether the child form values go into patientOverrideMap. It
   * is also passed to the booking and analytics calls.
   */
  private boolean isBookingForSomeoneActive = false;
  Button btnConfirm;

  /**
   * contains the total value of the appointment
   */
  private Float total;

  /**
   * to check the status of BookingFlow status to avoid extra calling of setData method
   */
  boolean bookingFlowStarted;

  /**
   * set when the DOB update result reports a status other than success
   */
  boolean isDOBUpdate;

  /**
   * set when the gender update result reports a status other than success
   */
  boolean isGenderUpdate;

  /**
   * set when the add payment result reports a status other than success
   */
  boolean isAddcardShow;

  /**
   * Filled only by onConfirmVisit when booking for someone else. Entries persist across taps, and
   * later taps overwrite the same four keys.
   */
  private HashMap<String, String> patientOverrideMap = new HashMap<>();

  /**
   * Receive the callback for ECL appointment cancellation
   */
  public static void eclCancelAppointmentListener(Repository.Callback<Boolean> eclCancelAppointmentCallback) {
    // Replaces any listener registered earlier, for all instances, because the field is static.
    ConfirmRequestFragment.eclCancelAppointmentCallback = eclCancelAppointmentCallback;
  }

  /**
   * Packs all four values into the argument bundle, so they are restored in onCreate after the
   * fragment is recreated. The appointment must be non-null, because onCreate reads its platform.
   */
  public static ConfirmRequestFragment newInstance(
    int doctorId,
    AppointmentInterface appointment,
    SessionInterface session,
    Subscription subscription) {

    ConfirmRequestFragment fragment = new ConfirmRequestFragment();

    Bundle args = new Bundle();
    args.putInt(DOCTOR_ID, doctorId);
    args.putParcelable(PARCELABLE_APPOINTMENT, appointment);
    args.putParcelable(PARCELABLE_SESSION, session);
    args.putParcelable(PARCELABLE_SUBSCRIPTION, subscription);

    fragment.setArguments(args);
    return fragment;
  }

  public ConfirmRequestFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The Parcelable values read here may be null. Only appointment is dereferenced right away, a
    // few lines below.
    if (getArguments() != null) {
      doctorId = getArguments().getInt(DOCTOR_ID);
      appointment = getArguments().getParcelable(PARCELABLE_APPOINTMENT);
      session = getArguments().getParcelable(PARCELABLE_SESSION);
      subscription = getArguments().getParcelable(PARCELABLE_SUBSCRIPTION);
    }

    // Four actions are registered, but the receiver reacts only to the success and updated
    // actions. The receiver is unregistered in onDestroy with the same activity-scoped manager.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("PaymentIntentService.listPaymentOptions");
    intentFilter.addAction("PaymentIntentService.listPaymentOptions.success");
    intentFilter.addAction("PaymentIntentService.paymentOptionsUpdated");
    intentFilter.addAction("PaymentIntentService.corporateAccountChange");

    if (getActivity() != null) {
      LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    // Example: an ecl appointment, or any booking carrying a subscription, sets this to true, and
    // then BankTransfer cannot be used to pay a non-zero total.
    shouldHideBankTransfer = appointment.platform.equals("ecl") || subscription != null;

    // For users whose role ids contain "7", confirmation starts by itself. A progress bar is
    // shown, then onConfirmVisit runs once after a 1000 ms delay, passing whatever getView returns
    // at that moment.
    PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(getActivity());
    if (patientCreateResponse.getUser().getRole_ids() != null) {
      if (patientCreateResponse.getUser().getRole_ids().contains("7")) {
        if (getActivity() != null) {
          CommonFunctions.createProgressBar(getActivity(), getString(R.string.msg_please_wait));
        }
        // The Handler is bound to the thread running onCreate. The delay gives onCreateView time
        // to build the views that onConfirmVisit uses.
        new android.os.Handler().postDelayed(() -> {
          CommonFunctions.destroyProgressBar();
          onConfirmVisit(getView());
        }, 1000);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Starts observing the doctor profile before the views exist. The observer fires later, and
    // setData then fills the views bound below.
    setup(doctorId);

    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_confirm_request, container, false);

    tvConsultantName = view.findViewById(R.id.tv_consultantName);
    tvConsultantSpeciality = view.findViewById(R.id.tv_consultantSpeciality);
    tvConsultationTime = view.findViewById(R.id.tv_consultationTime);
    tvConsultationInfo = view.findViewById(R.id.tv_consultationInfo);
    tvPayment = view.findViewById(R.id.tv_payment);
    ivDoctor = view.findViewById(R.id.iv_doctor);
    ivPayment = view.findViewById(R.id.iv_payment);
    ivChevron = view.findViewById(R.id.iv_chevron);
    rvQuote = view.findViewById(R.id.rv_quote);
    btnConfirm = view.findViewById(R.id.btn_confirm);
    banner = view.findViewById(R.id.fragment_confirm_request_banner);
    patientDetailsLayout = view.findViewById(R.id.patient_details_layout);
    patientName = view.findViewById(R.id.patient_details_layout_patient_name);
    patientAge = view.findViewById(R.id.patient_details_layout_patient_age);
    eclNotice = view.findViewById(R.id.ecl_notice);
    childLayoutFirstName = view.findViewById(R.id.child_layout_first_name);
    childLayoutLastName = view.findViewById(R.id.child_layout_last_name);
    childLayoutAge = view.findViewById(R.id.child_layout_age);
    // The same button is disabled by startFlow and re-enabled by setPaymentInfo or by the failure
    // paths. This stops double bookings while a request is in flight.
    btnConfirm.setClickable(true);
    btnConfirm.setOnClickListener(this::onConfirmVisit);
    tvPayment.setOnClickListener(this::changePayment);
    ivPayment.setOnClickListener(this::changePayment);
    ivChevron.setOnClickListener(this::changePayment);

    Toolbar toolbar = view.findViewById(R.id.toolbar);
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    getActivity().setTitle("");

    mAdapter = new ReceiptItemAdapter();
    rvQuote.setAdapter(mAdapter);
    // Top padding equal to the status bar height, which is 0 when the system dimension is not
    // found.
    view.setPadding(0, getStatusBarHeight(), 0, 0);

    // Modal progress dialog shared by the whole booking flow. It cannot be cancelled by the user,
    // so every success or failure path must dismiss or hide it.
    dialog = new ProgressDialog(getActivity());
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setMessage(getString(R.string.confirm_request_fragment_progress_dialog_message));

    // The trailing empty item stands for "not chosen". Index 3 is selected for the child form and
    // for a patient with no stored gender.
    String[] items = new String[]{"Male", "Female", "Other", ""};
    childLayoutPatientGenderSpinner = view.findViewById(R.id.child_layout_patient_gender_spinner);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown, items);
    childLayoutPatientGenderSpinner.setAdapter(adapter);
    childLayoutPatientGenderSpinner.setPadding(0, 0, 0, 0);
    // Example: a fresh child form shows the blank item. onConfirmVisit then maps the blank to
    // gender "".
    childLayoutPatientGenderSpinner.setSelection(3);

    patientDetailsLayoutPatientGenderSpinner = view.findViewById(R.id.patient_details_layout_patient_gender_spinner);
    ArrayAdapter<String> patientAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown, items);
    patientDetailsLayoutPatientGenderSpinner.setAdapter(patientAdapter);
    patientDetailsLayoutPatientGenderSpinner.setPadding(0, 0, 0, 0);
    // The patient detail is read again here rather than kept from onCreate, so this reflects the
    // latest stored preference.
    PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(getActivity());

    if (patientCreateResponse.getUser().getRole_ids() != null) {

      // Role "7" hides the whole constraint layout, matching the automatic confirmation started in
      // onCreate.
      if (patientCreateResponse.getUser().getRole_ids().contains("7")) {
        ConstraintLayout constraintLayout = view.findViewById(R.id.fragment_confirm_request_constraint_layout);
        constraintLayout.setVisibility(View.GONE);
      }
    }

    patientName.setText(patientCreateResponse.getUser().getFirst_name() + " " + patientCreateResponse.getUser().getLast_name());

    // Only exact lower-case "female", "male" and "other" are mapped. Any other non-empty value
    // keeps the adapter's default selection, which is index 0.
    if (patientCreateResponse.getUser().getGender() != null && !patientCreateResponse.getUser().getGender().isEmpty()) {
      if (patientCreateResponse.getUser().getGender().equals("female")) {
        patientDetailsLayoutPatientGenderSpinner.setSelection(1);
      } else if (patientCreateResponse.getUser().getGender().equals("male")) {
        patientDetailsLayoutPatientGenderSpinner.setSelection(0);
      } else if (patientCreateResponse.getUser().getGender().equals("other")) {
        patientDetailsLayoutPatientGenderSpinner.setSelection(2);
      }
    } else {
      patientDetailsLayoutPatientGenderSpinner.setSelection(3);
    }

    // Age always starts blank; startFlow sends this field's text to updatePatientInfo.
    patientAge.setText("");

    childLayout = view.findViewById(R.id.child_layout);
    bookingForSomeoneElseBtn = view.findViewById(R.id.booking_for_someone_btn);

    ViewGroup.LayoutParams layoutParams = rvQuote.getLayoutParams();
    // For role "7" users or ecl appointments, the quote list wraps its content and all
    // patient-choice controls are hidden. Otherwise the list gets a fixed height and the
    // self-booking form is shown first.
    if ((patientCreateResponse.getUser().getRole_ids() != null && patientCreateResponse.getUser().getRole_ids().contains("7")) || "ecl".equals(appointment.platform)) {
      layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
      patientDetailsLayout.setVisibility(View.GONE);
      childLayout.setVisibility(View.GONE);
      bookingForSomeoneElseBtn.setVisibility(View.GONE);
    } else {
      // Calling with false shows the self-booking form without touching btnClicked. Only button
      // taps pass true, which toggles the state.
      layoutParams.height = (int) getResources().getDimensionPixelSize(R.dimen.rv_quote_height);
      changeBookingForLayout(false);
      bookingForSomeoneElseBtn.setOnClickListener(v -> changeBookingForLayout(true));
    }

    // The ecl notice shows exactly when the platform is "ecl". The null-safe equals keeps a null
    // platform on the non-ecl branch.
    if ("ecl".equals(appointment.platform)) {
      eclNotice.setVisibility(View.VISIBLE);
    } else {
      eclNotice.setVisibility(View.GONE);
    }

    rvQuote.setLayoutParams(layoutParams);
    LeapSingleton.getInstance().updateCustomProperty("view_review_purchase_screen", String.valueOf(true));
    return view;
  }

  /**
   * To change the view of booking for someone btn
   */

  private void changeBookingForLayout(Boolean flag){

    // Example: on the first tap btnClicked goes from false to true and the child form shows; a
    // second tap returns to the self form.
    if (flag){
      btnClicked = !btnClicked;
    }
    if (btnClicked){
      isBookingForSomeoneActive = true;
      patientDetailsLayout.setVisibility(View.GONE);
      childLayout.setVisibility(View.VISIBLE);
      // Refreshes the quote list, then scrolls to its last row. The scroll index is
      // getItemCount()-1, which is -1 for an empty list.
      mAdapter.notifyDataSetChanged();
      rvQuote.scrollToPosition(mAdapter.getItemCount()-1);
      bookingForSomeoneElseBtn.setText(R.string.booking_for_you);
      bookingForSomeoneElseBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotate, 0);
    }
    else{
      isBookingForSomeoneActive = false;
      patientDetailsLayout.setVisibility(View.VISIBLE);
      childLayout.setVisibility(View.GONE);
      rvQuote.scrollToPosition(mAdapter.getItemCount()-1);
      bookingForSomeoneElseBtn.setText(R.string.booking_for_someone_else);
      bookingForSomeoneElseBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.angle_down, 0);
    }

  }

  /**
   * To set the booking confirmation screen background color
   *
   * @param hexColor Hex Color Value
   */
  private void setBackgroundColor(String hexColor) {
    // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as a colour
    // name it does not know.
    banner.setBackgroundColor(Color.parseColor(hexColor));
  }

  /**
   * To set the booking confirmation screen banner
   */
  private void setBanner(String imagePath, String linkUrl) {
    // Loads the ad image into the banner view with fitCenter scaling.
    Glide.with(getContext()).load(imagePath).fitCenter().into(banner);
    // Tapping the banner opens AdsWebViewActivity with the ad link under the "linkUrl" extra.
    banner.setOnClickListener(view -> {
      Intent intent = new Intent(getActivity(), AdsWebViewActivity.class);
      intent.putExtra("linkUrl", linkUrl);
      getActivity().startActivity(intent);
    });
  }

  /**
   * launches the payment chooser activity
   */
  private void changePayment(View view) {
    // The two extras tell PaymentActivity that it was opened from this screen and whether to hide
    // bank transfer.
    Intent intent = new Intent(getActivity(), PaymentActivity.class);
    intent.putExtra("confirmFragIdentifier", true);
    intent.putExtra("bankTransferHideIdentifier", shouldHideBankTransfer);
    // Request code 9. Its result reaches onActivityResult, which refreshes the screen through
    // setData while bookingFlowStarted is false.
    startActivityForResult(intent, 9);
  }

  /**
   * Entry point for the confirm button and the automatic role "7" path. When booking for someone
   * else it checks and collects the child form first, then hands over to startFlow.
   */
  private void onConfirmVisit(View view) {

        if (isBookingForSomeoneActive){
          String childFirstName = childLayoutFirstName.getText().toString().trim();
          String childLastName = childLayoutLastName.getText().toString().trim();
          customerAge = childLayoutAge.getText().toString().trim();
          customerGender = childLayoutPatientGenderSpinner.getSelectedItem().toString().trim();
          String gender;

          // Maps the spinner label to a one-letter code: "Male" gives "M", "Female" gives "F",
          // "Other" gives "O", and the blank item gives "".
          switch (customerGender){
            case "Male":
              gender = "M";
              break;
            case "Other":
              gender = "O";
              break;
            case "Female":
              gender = "F";
              break;
            default:
              gender = "";

          }

          // Only the first and last names are required. Age and gender may be blank and are stored
          // as given. The return leaves the button clickable so the user can correct the form.
          if (childFirstName.equals("")){
            childLayoutFirstName.setError(getResources().getString(R.string.field_required_warning));
            return;
          }
          else if (childLastName.equals("")){
            childLayoutLastName.setError(getResources().getString(R.string.field_required_warning));
            return;
          }
          // The child's details go into the override map. The signed-in user's own profile is
          // still updated with the self-form gender in startFlow.
          patientOverrideMap.put(CUSTOMER_AGE, customerAge);
          patientOverrideMap.put(CUSTOMER_FIRST_NAME, childFirstName);
          patientOverrideMap.put(CUSTOMER_GENDER, gender);
          patientOverrideMap.put(CUSTOMER_LAST_NAME, childLastName);

        }

        startFlow(view);

  }

  private void startFlow(View view) {
    // Disabled here; it is re-enabled by setPaymentInfo after the payment chooser returns, or by
    // any of the failure paths.
    btnConfirm.setClickable(false);
    // no payment option selected and there's amount to be paid
    if (PaymentIntentService.getDefaultPaymentOption() == null && total != null && total > 0) {
      changePayment(view);
      return;
    }

    //if bank transfer is the selected payment option and it is to be hidden
    if (PaymentIntentService.getDefaultPaymentOption() != null && PaymentIntentService.getDefaultPaymentOption().getPaymentType().equals("BankTransfer") && shouldHideBankTransfer) {
      // Example: bank transfer is chosen on an ecl booking with a total of 1500, so the chooser
      // opens. With a total of 0, booking goes ahead despite the hidden option.
      if (total != null && total > 0) {
        changePayment(view);
        return;
      }
    }

    // Shown before the network call; updatePatientInfo dismisses it on every outcome.
    if (!dialog.isShowing()) {
      dialog.show();
    }

    // Always sends the self-form gender label, even when booking for someone else. The age text is
    // passed along but only gender reaches the request.
    updatePatientInfo(patientAge.getText().toString(), patientDetailsLayoutPatientGenderSpinner.getSelectedItem().toString());


  }

  /**
   * start the booking flow
   * check for the permissions first
   * then proceed with booking
   */
  private void createBooking() {

    // Without a platform the booking cannot be routed. The user sees a toast and is sent to
    // NavigationActivity, and errors while starting it are only logged.
    if (appointment == null || appointment.platform == null) {
      try {
        Toast.makeText(getActivity(), getResources().getString(R.string.error_defaultMessage), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getActivity(), NavigationActivity.class);
        startActivity(intent);
      } catch (Exception e) {
        Log.debug(TAG, e.toString());
      }
      return;
    }

    // if it's not ecl booking
    if (!"ecl".equals(appointment.platform)) {
      // Set before any permission prompt. From now on, results that do not use request code 32 are
      // read as status updates rather than screen refreshes.
      bookingFlowStarted = true;
      // check for permissions
      boolean hasPermission = checkPermissionForCameraAndMicrophone();
      // The check covers five permissions. The request below adds POST_NOTIFICATIONS on API 33 and
      // above.
      if (!hasPermission) {
        Toast.makeText(requireContext(), getString(R.string.permission_required_toast), Toast.LENGTH_SHORT).show();
        String[] permissionsAccessed;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          permissionsAccessed = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.POST_NOTIFICATIONS,
          };
        } else {
          permissionsAccessed = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
          };
        }

        // Callbacks may arrive after the system permission dialog closes. Results are routed here
        // through onRequestPermissionsResult.
        PermissionHelper.getInstance().requestPermission(getActivity(), permissionsAccessed, new PermissionHelper.Callback() {
          @Override
          public void allPermissionsGranted() {
            proceedBookingFollow();
          }

          @Override
          public void allPermissionsRevoked() {
            btnConfirm.setClickable(true);
            try {
              startActivity(new Intent(getActivity(), PermissionRequestActivity.class));
            } catch (Exception e) {
              Log.debug(TAG, e.toString());
            }
          }

          @Override
          public void somePermissionsDenied(List<String> deniedList) {
            // Calendar permissions are optional. Example: if only READ_CALENDAR and WRITE_CALENDAR
            // were denied, the list becomes empty and booking goes ahead.
            deniedList.remove(Manifest.permission.READ_CALENDAR);
            deniedList.remove(Manifest.permission.WRITE_CALENDAR);
            if (deniedList.isEmpty()) {
              proceedBookingFollow();
            } else {
              btnConfirm.setClickable(true);
              try {
                startActivity(new Intent(getActivity(), PermissionRequestActivity.class));
              } catch (Exception e) {
                Log.debug(TAG, e.toString());
              }
            }
          }

          // Intentionally empty; granting is handled by the other callbacks.
          @Override
          public void permissionsGranted(HashMap<String, Integer> grantedList) {
          }
        });
      } else {
        proceedBookingFollow();
      }
    } else {
      proceedBookingFollow();
    }
  }

  /**
   * Creates the booking, after confirming the subscription first when there is one, and hands the
   * result to confirmBooking. Every failure goes through onApiFail or onApiError.
   */
  public void proceedBookingFollow() {
    // Shown again because updatePatientInfo dismissed it before createBooking ran.
    dialog.show();
    PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(getActivity());
    // For role "7" users, the stored "id" from the oDocTemporyData preferences is sent, defaulting
    // to "Undefined". All other users send "Undefined".
    String subPatientID = patientCreateResponse.getUser().getRole_ids() != null
      && patientCreateResponse.getUser().getRole_ids().contains("7")
      ? getActivity().getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getString("id", "Undefined")
      : "Undefined";
    if (subscription != null) {
      B2cSubsRepository.getInstance().confirmSubscription(this.subscription.id, new Repository.Callback<Subscription>() {
        @Override
        public void onSuccess(Subscription confirmedSubscription) {
          // Only the status "subscribed" counts as confirmed; any other status is reported as a
          // failure.
          if (confirmedSubscription.status.equals("subscribed")) {
            // Refreshes the session and quote from the server before booking. The boolean result
            // is not checked, so booking proceeds even when no sessions came back.
            replaceQuote(b -> {
              repository.createBooking(
                subPatientID,
                appointment,
                isBookingForSomeoneActive,
                patientOverrideMap,
                session,
                new Repository.Callback<Booking>() {
                  @Override
                  public void onSuccess(Booking data) {
                    // The toast and the charge event follow a successful booking creation. The
                    // booking itself still has to pass confirmBooking and the status polling.
                    Toast.makeText(getContext(), R.string.subscription_confirmed_toast, Toast.LENGTH_LONG).show();
                    confirmBooking(data);
                    CleverTapSingleton.getInstance().chargedSubscription(confirmedSubscription);
                  }

                  @Override
                  public void onFail(String message) {
                    onApiFail(message);
                  }

                  @Override
                  public void onError(Exception e) {
                    onApiError(e);
                  }
                }
              );
            });
          } else {
            // Goes through showError, so the booking status, if any, decides the message before
            // this text is used.
            onApiFail("Confirming Subscription failed");
          }
        }

        @Override
        public void onFail(String message) {
          onApiFail(message);
        }

        @Override
        public void onError(Exception e) {
          onApiError(e);
        }
      });
    } else {
      // Booking without a subscription
      repository.createBooking(
        subPatientID,
        appointment,
        isBookingForSomeoneActive,
        patientOverrideMap,
        session,
        new Repository.Callback<Booking>() {
          @Override
          public void onSuccess(Booking data) {
            confirmBooking(data);
          }

          @Override
          public void onFail(String message) {
            onApiFail(message);
          }

          @Override
          public void onError(Exception e) {
            onApiError(e);
          }
        }
      );
    }
  }

  /**
   * Reloads the doctor's sessions and brings this.session up to date. It needs doctorProfile and
   * session to be set, which happens once setup's observer has fired. The callback gets true when
   * the list is non-empty and false otherwise.
   */
  private void replaceQuote(Repository.Callback<Boolean> onResponse) {
    DoctorRepository.getInstance().getSessions(doctorProfile.primaryConsultantId, session.platform, new Repository.Callback<List<SessionInterface>>() {

      @Override
      public void onSuccess(List<SessionInterface> data) {
        // An empty list leaves session and quote unchanged.
        if (!data.isEmpty()) {

          // The loop variable shadows the field, so the field is reached as
          // ConfirmRequestFragment.this.session.
          for (SessionInterface session : data) {
            if (session.schedulerSession != null && ConfirmRequestFragment.this.session.schedulerSession != null &&
              session.schedulerSession.getId().equals(ConfirmRequestFragment.this.session.schedulerSession.getId())) {
              // A matching scheduler session id replaces the whole session object, including its
              // quote.
              ConfirmRequestFragment.this.session = session;
              onResponse.onSuccess(true);
              return;
            }
          }

          // Example: if the list has sessions A and B and none matches, the current session keeps
          // its identity but takes A's quote.
          ConfirmRequestFragment.this.session.quote = data.get(0).quote;
          onResponse.onSuccess(true);
        } else {
          onResponse.onSuccess(false);
        }
      }

      @Override
      public void onFail(String message) {
        onApiFail(message);
      }

      @Override
      public void onError(Exception e) {
        onApiError(e);
      }
    });
  }

  /**
   * Stores the created booking, then asks the server to confirm it. Success starts status polling
   * in checkBookingConfirmation.
   */
  private void confirmBooking(Booking data) {
    // Stored first, so showError can read its status if confirmation fails.
    booking = data;

    repository.confirmBooking(data, new Repository.Callback<Booking>() {
      @Override
      public void onSuccess(Booking data) {
        booking = data;
        checkBookingConfirmation();
      }

      @Override
      public void onError(Exception e) {
        onApiError(e);
      }

      @Override
      public void onFail(String message) {
        // Goes straight to the alert and skips showError, so the progress dialog is closed only by
        // the alert's positive button.
        showAlertDialog(message);
      }
    });
  }

  /**
   * Fetches the booking again and branches on its status. A failed status shows the error, booked
   * or ended goes to the chat, and any other status calls this method again at once. The polling
   * has no delay or retry limit.
   */
  private void checkBookingConfirmation() {
    repository.getBooking(booking.getId(), new Repository.Callback<Booking>() {
      @Override
      public void onSuccess(Booking data) {
        booking = data;
        // showError(null) takes its message from the booking status set just above.
        if (booking.getStatusType() == Booking.BookingStatusType.BOOKING_FAILED) {
          if (dialog.isShowing()) {
            dialog.dismiss();
          }
          showError(null);
        } else if (booking.getStatusType() == Booking.BookingStatusType.BOOKED || booking.getStatusType() == Booking.BookingStatusType.ENDED) {
          if (dialog.isShowing()) {
            dialog.dismiss();
          }

          // push event to calendar
          try {
            // Adds a 30 minute calendar event starting at the appointment's initial estimate. Any
            // exception here, including missing calendar permission, is only logged, so booking
            // still completes.
            if (booking.getAppointment() != null && booking.getAppointment().schedulerAppointment != null) {

              Date initDate = booking.getAppointment().schedulerAppointment.getInitEstimate();

              CalendarHelper.getInstance().pushEventToCalender(getActivity(), initDate.getTime(), initDate.getTime() + TimeUnit.MINUTES.toMillis(30), 30, true);
            }
          } catch (Exception e) {
            Log.debug(TAG, e.toString());
          }

          // Analytics events use session.quote even when a subscription quote was the one shown.
          CleverTapSingleton.getInstance().chargedConsultation(subscription, session.quote);
          PatientCreateResponse patientCreateResponse = CommonFunctions.getPatientDetail(getActivity());
          BranchSingleton.getInstance().bookingPlaced(doctorProfile, appointment, subscription, session.quote, patientCreateResponse, isBookingForSomeoneActive, getActivity());
          showChatView();
        } else {
          // Recursion: each call issues a new request from inside the previous callback.
          checkBookingConfirmation();
        }
      }

      @Override
      public void onFail(String message) {
        onApiFail(message);
      }

      @Override
      public void onError(Exception e) {
        onApiError(e);
      }
    });
  }

  /**
   * Re-enables confirm and picks the message. Known booking statuses override the given message.
   * The default case and the no-booking case keep it, or fall back to the generic message when it
   * is null.
   */
  public void showError(String message) {
    btnConfirm.setClickable(true);
    // Status is read from the last booking fetched. A booking that is set but failed earlier still
    // drives the message.
    if (booking != null && booking.getStatus() != null) {
      switch (booking.getStatus()) {
        // Both payment verification statuses prefer the server's error message when present.
        case PAYMENT_VERIFICATION_FAILED:
          case EXTPAYMENTVERIFICATIONFAILED:
          if (booking.getError() != null) {
            message = booking.getError().getMessage();
          } else {
            message = getResources().getString(R.string.error_bookingPaymentFailedMessage);
          }
          break;
        case QUOTEVERIFICATIONFAILED:
          message = getResources().getString(R.string.booking_quoteVerificationFailed_body);
          break;
        case APPOINTMENT_VERIFICATION_FAILED:
          message = getResources().getString(R.string.booking_appointmentVerificationFailed_body);
          // Pops the back stack before the alert is shown. The alert is built on the activity, so
          // it can still appear if the activity is still attached.
          navigateBack();
          break;
        case GEN1_RECORD_CREATION_FAILED:
          message = getResources().getString(R.string.error_bookingGen1RecordCreationFailedMessage);
          break;
        case APPOINTMENT_CONFIRMATION_FAILED:
          message = getResources().getString(R.string.error_bookingAppointmentConfirmationFailedMessage);
          break;
        case EXTAPPOINTMENTCONFIRMATIONFAILED:
          message = getResources().getString(R.string.booking_extAppointmentConfirmationFailed_body);
          break;
        case APPOINTMENT_CONFIRMATION_FAILED_PAYMENT_RELEASED:
          message = getResources().getString(R.string.booking_appointmentConfirmationFailedPaymentReleased_body);
          navigateBack();
          break;
        case EXT_APPOINTMENT_FAILED_PAYMENT_RELEASED:
          message = getResources().getString(R.string.booking_extAppointmentConfirmationFailedPaymentReleased_body);
          navigateBack();
          break;
        // Unlisted statuses keep the caller's message and fall back to the generic text only when
        // it is null.
        default:
          if (message == null) {
            message = getResources().getString(R.string.error_defaultMessage);
          }
      }
    } else if (message == null) {
      message = getResources().getString(R.string.error_defaultMessage);
    }
    // Exceptions while showing the alert are logged and dropped.
    try {
      showAlertDialog(message);
    } catch (Exception e) {
      Log.debug("Exception", e.toString());
    }
  }

  /**
   * The positive button either goes back or finishes the activity depending on status. It goes
   * back when there is no booking status, but not again once navigateBack has removed this
   * fragment. Other statuses only close the dialogs.
   */
  public void showAlertDialog(String message) {
    // Nothing is shown when the fragment is detached.
    if (getActivity() != null) {
      new AlertDialog.Builder(getActivity())
        .setTitle(R.string.error_defaultTitle)
        .setMessage(message)
        .setPositiveButton(R.string.error_defaultAction, (dialog, which) -> {
          // Inside these lambdas, dialog is the DialogInterface parameter and this.dialog is the
          // fragment's progress dialog; both are dismissed below.
          if (booking != null && booking.getStatus() != null) {
            switch (booking.getStatus()) {
              case QUOTEVERIFICATIONFAILED:
              case APPOINTMENT_VERIFICATION_FAILED:
              case APPOINTMENT_CONFIRMATION_FAILED_PAYMENT_RELEASED:
                if (getActivity() != null) {
                  getActivity().onBackPressed();
                }
                break;
              case GEN1_RECORD_CREATION_FAILED:
                getActivity().finish();
                break;
            }
          } else {
            getActivity().onBackPressed();
          }

          // Lambdas do not rebind this, so it still points to the fragment here.
          this.dialog.dismiss();
          dialog.dismiss();
        })
        .setNeutralButton(R.string.error_callCCAction, (dialog, which) -> {
          // When the support number is configured as "Not Available", a toast is shown instead.
          // Otherwise the dialer opens with the number already filled in; ACTION_DIAL does not
          // place the call.
          if (ODocConfig.ODOC_SUPPORT_PHONE_NUMBER.equals("Not Available")) {
            Toast.makeText(getContext(), getString(R.string.hotline_not_available_msg), Toast.LENGTH_SHORT).show();
          } else {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + ODocConfig.ODOC_SUPPORT_PHONE_NUMBER));
            startActivity(callIntent);
          }
        })
        .show();
    }
  }

  /**
   * The activity is finished only if popping the back stack throws.
   */
  private void navigateBack() {
    try {
      getFragmentManager().popBackStack();
    } catch (Exception e) {
      if (getActivity() != null) {
        getActivity().finish();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Passes results on to the PermissionHelper singleton, which calls the callback given in
    // createBooking.
    PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Opens the chat for a booked consultation, then finishes the activity. Missing chat data, or
   * any exception such as a failed number parse, goes to showError instead.
   */
  public void showChatView() {
    AnalyticsSingleton.getInstance().logConfirmed(doctorProfile);

    try {
      Log.debug(TAG, "Showing chat view");
      // A chat thread id and a gen1 id are both needed before the chat can open.
      if (booking.getChat() == null || booking.getChat().getThreadId() == null ||
        booking.getGen1Id() == null) {
        showError(null);
      } else {
        SharedPreferences.Editor e = getActivity().getSharedPreferences("oDocTemporyData",
          Context.MODE_PRIVATE).edit();
        // Example: the consultant id "dr_42" is stored as the integer 42. A value that is not a
        // number after removing "dr_" throws NumberFormatException and lands in the catch below.
        e.putInt(Constants.LAST_BOOKING_CONSULTANT_ID, Integer.parseInt(booking.getConsultantId().replace("dr_", "").trim()));
        e.apply();

        // The consultant id goes through the same "dr_" stripping as above. The remaining values
        // come from the booking's gen3 chat init response.
        HolderMessagesActivity.start(
          getActivity(),
          Integer.parseInt(booking.getGen1Id().trim()),
          Integer.parseInt(booking.getConsultantId().replace("dr_", "").trim()),
          100,
          false,
          booking.getGen3ChatInitResponse().getPatient_id(),
          booking.getGen3ChatInitResponse().getDoctor_id(),
          booking.getGen3ChatInitResponse().getRoom(),
          booking.getGen3ChatInitResponse().getId(),
          ChatConstants.CHAT_STATUS_ONGOING,
          0,
          1,
          booking.getGen3ChatInitResponse().getPatient_name());

        // Finishing the host activity removes the confirmation screen, so the back button does not
        // return to it.
        getActivity().finish();
      }
    } catch (Exception e) {
      Log.warning(TAG, "Failed to show chat view ", e);
      showError(null);
    }
  }

  /**
   * Returns true only when camera, microphone, audio settings and both calendar permissions are
   * all granted. Notifications are not part of this check.
   */
  private boolean checkPermissionForCameraAndMicrophone() {
    int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
    int audioPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
    int modeAudioPermission = ContextCompat.checkSelfPermission(getActivity(),
      Manifest.permission.MODIFY_AUDIO_SETTINGS);
    int readCalendarPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR);
    int writeCalendarPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR);
    return (cameraPermission == PackageManager.PERMISSION_GRANTED &&
      audioPermission == PackageManager.PERMISSION_GRANTED &&
      modeAudioPermission == PackageManager.PERMISSION_GRANTED &&
      readCalendarPermission == PackageManager.PERMISSION_GRANTED &&
      writeCalendarPermission == PackageManager.PERMISSION_GRANTED);
  }

  /**
   * Fills the doctor, time, payment and quote views from doctorProfile, appointment and session.
   * It runs on every profile update and whenever an activity result arrives before the booking
   * flow starts.
   */
  private void setData() {
    tvConsultantName.setText(doctorProfile.getName());
    tvConsultantSpeciality.setText(doctorProfile.speciality);

    Calendar initEstimate = Calendar.getInstance();
    // Needs a non-null initial estimate on the appointment.
    initEstimate.setTime(appointment.getInitEstimate());

    // Example: token number 12 is formatted into the consultation-info string. The second view
    // joins the friendly date with the time in "h:mm a" form, such as "4:30 PM".
    tvConsultationTime.setText(getString(R.string.confirmRequest_consultationInfo, appointment.getTokenNumber()));
    tvConsultationInfo.setText(getString(R.string.dateTime_consultation,
      DateUtilities.getFancyDateString(getContext(), initEstimate),
      getString(R.string.dateTime_estimatedTime,
        DateFormat.format("h:mm a", initEstimate).toString())
    ));

    Glide
      .with(getContext())
      .load(doctorProfile.pictureUrl)
      .centerCrop()
      .placeholder(AppCompatResources.getDrawable(getContext(), R.drawable.ic_user_placeholder))
      .dontAnimate()
      .into(ivDoctor);

    // Refreshed on every call, so returning from the payment chooser updates the row and
    // re-enables the button.
    setPaymentInfo(PaymentIntentService.getDefaultPaymentOption());

    // total always comes from the session quote. The adapter shows the subscription quote instead
    // when there is a subscription.
    if (session != null && session.quote != null) {
      total = session.quote.getTotal();
      // The last quote row is scrolled into view, matching changeBookingForLayout.
      mAdapter.setDataSet(subscription != null ? subscription.quote : session.quote);
      rvQuote.scrollToPosition(mAdapter.getItemCount()-1);
    } else {
      // Without a session quote there is nothing to confirm, so the user is sent back after a
      // server error toast.
      Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
      if (getActivity() != null) {
        getActivity().onBackPressed();
      }
    }
  }

  /**
   * Also re-enables the confirm button. Because it is called from setData and from the payment
   * broadcast, a refresh always makes the button tappable again.
   */
  protected void setPaymentInfo(PaymentOption paymentOption) {
    btnConfirm.setClickable(true);
    if (paymentOption != null) {
      // A hidden bank transfer is shown as "add payment". The button reads "add payment" only when
      // there is a positive total to pay.
      if (paymentOption.getPaymentType().equals("BankTransfer") && shouldHideBankTransfer) {
        tvPayment.setText(R.string.add_payment);
        ivPayment.setVisibility(View.GONE);

        if (total != null && total > 0) {
          btnConfirm.setText(R.string.add_payment);
        } else {
          btnConfirm.setText(R.string.confirmRequest_purchase);
        }
      } else {
        tvPayment.setText(paymentOption.getShortDescription());
        ivPayment.setVisibility(View.VISIBLE);
        ivPayment.setImageResource(paymentOption.getImageResource());
        btnConfirm.setText(R.string.confirmRequest_purchase);
      }
    } else {
      // Example: with no option and a total of 0, the button still reads purchase, because
      // startFlow lets free bookings go ahead without a payment option.
      tvPayment.setText(R.string.add_payment);
      ivPayment.setVisibility(View.GONE);

      if (total != null && total > 0) {
        btnConfirm.setText(R.string.add_payment);
      } else {
        btnConfirm.setText(R.string.confirmRequest_purchase);
      }
    }
  }

  /**
   * For ecl appointments the user confirms first, and the listener hears true on delete or false
   * on cancel. Other platforms report true first and then request deletion. In both paths the
   * result of the delete is ignored.
   */
  public void cancelAppointment() {
    if ("ecl".equals(appointment.platform)) {
      if (getActivity() != null) {
        new AlertDialog.Builder(getActivity())
          .setTitle(getResources().getString(R.string.are_you_sure))
          .setMessage(getResources().getString(R.string.cancel_appointment))
          .setPositiveButton(R.string.doctor_profile_fragment_ongoing_consulation_dialog_done_text, (dialog, which) -> {
            // The delete is started before the listener is told about it, and its result is not
            // awaited.
            DoctorRepository.getInstance().deleteAppointment(appointment, result -> {});

            dialog.dismiss();
            if (eclCancelAppointmentCallback != null) {
              eclCancelAppointmentCallback.onSuccess(true);
            }
          })
          .setNeutralButton(R.string.doctor_profile_fragment_ongoing_consulation_dialog_cancel_text, (dialog, which) -> {
            dialog.dismiss();
            if (eclCancelAppointmentCallback != null) {
              eclCancelAppointmentCallback.onSuccess(false);
            }
          })
          .show();
      }
    } else {
      // The listener is told before the delete is requested.
      if (eclCancelAppointmentCallback != null) {
        eclCancelAppointmentCallback.onSuccess(true);
      }
      DoctorRepository.getInstance().deleteAppointment(appointment, result -> {});
    }
  }

  @Override
  public void onDestroy() {
    // Unregisters the receiver registered in onCreate. This is skipped if the activity is already
    // gone.
    if (getActivity() != null) {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    // Clears the host reference so the static field does not keep the activity after detaching.
    restartFragment = null;
    super.onDetach();
  }

  public int getStatusBarHeight() {
    int result = 0;
    // getIdentifier returns 0 when the system has no such dimension, and the height then stays 0.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

    if (resourceId > 0) {
      result = getResources().getDimensionPixelSize(resourceId);
    }

    return result;
  }

  private void setup(int doctorId) {
    // The observer may fire many times. Each time it replaces doctorProfile and refreshes the
    // screen, while analytics and banner setup run only on the first delivery.
    DoctorRepository.getInstance().getDoctorProfile(doctorId).observe(getViewLifecycleOwner(), doctorProfile -> {
      this.doctorProfile = doctorProfile;

      if (firstLoad) {
        // Throws if the first profile delivered is null.
        AnalyticsSingleton.getInstance().logReadyToConfirm(Objects.requireNonNull(doctorProfile));

        // Only ads of type "bookingConfirmationScreenAd" whose platform the doctor supports are
        // used. Each match loads its image and link into the banner. The loop stops at the first
        // match with a background colour, so without one the last matching ad remains.
        for (HomeScreenAdsResponse homeScreenAdsResponse : AdsRepository.getInstance().getHomeScreenAds()) {
          if (!homeScreenAdsResponse.type.equals("bookingConfirmationScreenAd") ||
            !(this.doctorProfile.platforms.contains(homeScreenAdsResponse.platform))) {
            continue;
          }

          // Builds the image address from the bucket, the base URL and the ad's file name.
          String fullUrl = FileManager.decodeImageUrl(GEN3_GENERAL_BUCKET, CLOUD_FRONT_URL, homeScreenAdsResponse.image.file);
          setBanner(fullUrl, homeScreenAdsResponse.linkUrl);
          // apply the ad's background color to the banner
          if (homeScreenAdsResponse.image.backgroundColor != null) {
            // The colour string is parsed by Color.parseColor, so it must be in a form that method
            // accepts.
            setBackgroundColor(homeScreenAdsResponse.image.backgroundColor);
            break;
          }
        }

        firstLoad = false;
      }
      // Runs on every delivery, so an updated profile also refreshes the payment row and the
      // quote.
      setData();
      CleverTapSingleton.getInstance().reviewedPurchase(this.doctorProfile, appointment, subscription);
    });
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Hides the progress dialog, shows the status-based error, and logs the exception with its stack
   * trace.
   */
  public void onApiError(Exception e) {
    if (dialog.isShowing()) {
      dialog.hide();
    }
    showError(null);
    Log.error(TAG, e.getMessage(), e);
  }

  /**
   * Same as onApiError, but passes on the server message, which is used whenever the booking
   * status does not override it.
   */
  public void onApiFail(String message) {
    if (dialog.isShowing()) {
      dialog.hide();
    }
    showError(message);
    Log.error(TAG, message);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request code 32 re-enables confirm and restarts createBooking, which checks permissions
    // again.
    if (requestCode == 32) {
      btnConfirm.setClickable(true);
      createBooking();
    } else {

      // Before booking starts, any other result, such as the payment chooser's request code 9,
      // refreshes the screen and returns.
      if (!bookingFlowStarted) {
        setData();
        return;
      }

      // Check Activity Result code
      if (resultCode == Activity.RESULT_OK) {

        switch (requestCode) {
          // If the result is for gender Updation
          case 5:
            int gender_activity_status;
            // Status 1 counts as success. A missing extra defaults to 1 here, so the flag stays
            // false. data must be non-null for these reads.
            gender_activity_status = data.getIntExtra("StatusId", 1);

            if (gender_activity_status == 1) {
              isGenderUpdate = false;
            } else {
              isGenderUpdate = true;
            }

            break;
          // If the result is for DOB updation
          case 6:

            int dobActivityStatus;
            // This read defaults to 2 instead, so a missing status sets the failure flag.
            dobActivityStatus = data.getIntExtra("StatusId", 2);

            if (dobActivityStatus == 1) {
              isDOBUpdate = false;
            } else {
              isDOBUpdate = true;
            }
            break;

          // If the result is for Add Payment
          case 7:

            int addPymentActivity_Status;
            // The flag is only ever set to true here and is never cleared in this class.
            addPymentActivity_Status = data.getIntExtra("StatusId", 2);

            if (addPymentActivity_Status != 1) {
              isAddcardShow = true;
            }


            break;

        }
      }
    }


  }

  /**
   * Reacts to payment option broadcasts. It refreshes the payment row, then asks once, with a
   * single dialog at a time, to confirm the change and refresh the price.
   */
  private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (action != null) {
        // The listPaymentOptions and corporateAccountChange actions are registered but match no
        // case, so they are ignored.
        switch (action) {
          case "PaymentIntentService.listPaymentOptions.success":
          case "PaymentIntentService.paymentOptionsUpdated":

            // The payment row is refreshed even when the dialog below is already showing.
            getDefaultPaymentOpen(intent);

            // Prevents a second confirmation dialog from stacking on top of the first.
            if (paymentDialog != null && paymentDialog.isShowing()) {
              break;
            }

            if (getActivity() != null) {
              paymentDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.confirm_payment_change_alert)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                  dialog.dismiss();

                  // For ecl sessions the listener is told true, which expects
                  // eclCancelAppointmentListener to have been called.
                  if (session.platform.equals("ecl")) {
                    eclCancelAppointmentCallback.onSuccess(true);
                  } else {
                    if (subscription != null) {
                      // Creates a fresh subscription for the same package and email, then replaces
                      // the field and the displayed quote with the new one.
                      B2cSubsRepository.getInstance().createSubscription(subscription.b2cPackage.id, subscription.email, subscription -> {
                        ConfirmRequestFragment.this.subscription = subscription;
                        mAdapter.setDataSet(ConfirmRequestFragment.this.subscription.quote);
                      });
                    } else {
                      // Refreshes the session quote and redraws the list, whatever the boolean
                      // result.
                      replaceQuote(b -> mAdapter.setDataSet(session.quote));
                    }
                  }

                })
                .create();

              paymentDialog.show();
            }
            break;
        }
      }
    }
  };

  private void getDefaultPaymentOpen(Intent intent) {
    // The list from the broadcast is used only as a presence check. The option actually shown is
    // PaymentIntentService's stored default.
    List<PaymentOption> paymentOptions = (List<PaymentOption>) intent.getSerializableExtra("PaymentIntentService.listPaymentOptions.data");

    if (paymentOptions != null) {
      PaymentOption defaultPaymentOption = PaymentIntentService.getDefaultPaymentOption();

      setPaymentInfo(defaultPaymentOption);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement the listener interface, otherwise attaching throws
    // ClassCastException.
    if (context instanceof SelectAppointmentFragment.OnSelectAppointmentActionListener) {
      restartFragment = (SelectAppointmentFragment.OnSelectAppointmentActionListener) context;
    } else {
      throw new ClassCastException(context.toString()
        + " must implement OnDoctorProfileActionListener");
    }
  }

  /**
   * Saves the self-form gender to the user's profile before booking. On success it stores the
   * returned user locally and starts createBooking. On failure it re-enables confirm, and no
   * booking is made.
   */
  private void updatePatientInfo(String patientAge, String patientGender) {
    try {
      // With no network, the flow stops silently, with no toast, after closing the dialog and
      // re-enabling the button.
      if (!CommonFunctions.isNetworkAvailable(getActivity())) {
        dialog.dismiss();
        btnConfirm.setClickable(true);
        return;
      }

      JSONObject params = new JSONObject();
      try {
        // Example: "Female" is sent as "female". The blank spinner item is sent as "". The
        // patientAge argument is not included in the request.
        params.put("gender",
          patientGender.toLowerCase());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      PatientCreateResponse patientDetail = CommonFunctions.getPatientDetail(getActivity());
      // The request is keyed by the stored user's id, so a patient detail must already be saved.
      userRepository.updateUser(params, patientDetail.getUser().getId(), new Repository.Callback<UserUpdateResponse>() {
        @Override
        public void onSuccess(UserUpdateResponse response) {
          dialog.dismiss();
          PatientCreateResponse patientDetail = CommonFunctions.getPatientDetail(getActivity());
          // Replaces only the user inside the stored detail and writes it back as JSON, so later
          // reads see the updated gender.
          patientDetail.setUser(response.getUser());
          CommonFunctions.setPreference(getActivity(), Constants.patientDetail, new Gson().toJson(patientDetail));
          CleverTapSingleton.getInstance().confirmedPurchase(doctorProfile, appointment, subscription, session.quote, patientDetail, isBookingForSomeoneActive);
          // Booking starts only after a successful profile update. createBooking shows the
          // progress dialog again once it reaches proceedBookingFollow.
          createBooking();
          AnalyticsSingleton.getInstance().logInitiatedConfirm(doctorProfile, PaymentIntentService.getDefaultPaymentOption() != null);
        }

        @Override
        public void onFail(String message) {
          dialog.dismiss();
          btnConfirm.setClickable(true);
          Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(Exception e) {
          dialog.dismiss();
          Log.debug(TAG, "Failed to update patient info", e);
          btnConfirm.setClickable(true);
          Toast.makeText(getActivity(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
        }
      });
    } catch (Exception e) {
      // This catch does not re-enable the confirm button, unlike the other failure paths.
      dialog.dismiss();
      Log.debug(TAG, "Failed to update patient info", e);
    }

  }


}
