/*
 * Shows the employee name and ID saved in the "oDocTemporyData" preferences so the user can
 * confirm them, along with a clickable agreement text and an underlined link to HelpActivity for
 * correcting the details. The next button takes one of two paths. When
 * Constants.IS_PROFILE_CLICKED is set, it brings BookingFlowActivity back and books the session
 * already held in SelectAppointmentFragment for the stored consultation ID. Otherwise, if a
 * network is available, it asks DoctorRepository for an instant consultant and opens
 * BookingFlowActivity for that doctor. The values shown are written beforehand by
 * CreateEmployeeActivity or SearchEmployeeActivity.
 */
package com.developer.odoc.employee;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;
import com.developer.odoc.newflow.BookingFlowActivity;
import com.developer.odoc.newflow.fragments.SelectAppointmentFragment;
import com.developer.odoc.newflow.model.scheduler.AppointmentInterface;
import com.developer.odoc.newflow.repositories.DoctorRepository;
import com.developer.odoc.newflow.repositories.Repository;

import life.odoc.logger.Log;

import static com.developer.odoc.utils.CommonFunctions.createProgressBar;
import static com.developer.odoc.utils.CommonFunctions.destroyProgressBar;
import static com.developer.odoc.utils.CommonFunctions.isNetworkAvailable;

public class ConfirmEmployeeActivity extends AppCompatActivity {
    private static final String TAG = "ConfirmEmployeeActivity";
    private TextView tvIncorrect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cofirm_employee);
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(view -> onBack());
        // "Undefined" is the default when a key is absent; the two labels below are only replaced
        // when a real value was stored, otherwise the layout's own text stays.
        String employeeID = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getString("employeeId", "Undefined");
        String employeeName = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getString("name", "Undefined");
        TextView tvEmployeeName = (TextView) findViewById(R.id.tv_empName);
        TextView tvEmployeeID = (TextView) findViewById(R.id.tv_empID);
        TextView tvEmployeeAgreement = (TextView) findViewById(R.id.employee_agreement);
        if (!employeeName.equals("Undefined"))
            tvEmployeeName.setText("Full name: " + employeeName);
        if (!employeeID.equals("Undefined"))
            tvEmployeeID.setText("Employee ID: " + employeeID);
        // The two-argument Html.fromHtml overload exists only from API 24, so older devices fall
        // back to the single-argument form.
        if(Build.VERSION.SDK_INT >= 24) {
            tvEmployeeAgreement.setText(Html.fromHtml(getString(R.string.employer_agreement), 0));
        } else {
            tvEmployeeAgreement.setText(Html.fromHtml(getString(R.string.employer_agreement)));
        }
        // Without LinkMovementMethod the links in the agreement HTML would render but not respond
        // to taps.
        tvEmployeeAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvIncorrect = findViewById(R.id.tv_incorrect);
        // OR-ing the underline flag into the current flags keeps every paint flag already set on
        // the view.
        tvIncorrect.setPaintFlags(tvIncorrect.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvIncorrect.setOnClickListener(factoryActivity -> startActivity(new Intent(ConfirmEmployeeActivity.this, HelpActivity.class)));
        final Button btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(view -> {
            if (Constants.IS_PROFILE_CLICKED) {
                // The booking flow below (SelectAppointmentFragment.mCallback) comes back to the front.
                startActivity(new Intent(ConfirmEmployeeActivity.this, BookingFlowActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                // -1 marks a missing consultation ID; in that case no appointment is created and a
                // server-error toast is shown, while the booking screen has already been brought
                // forward.
                int selectedConsultationId = getSharedPreferences("oDocTemporyData", MODE_PRIVATE).getInt("consultationID", -1);
                if (selectedConsultationId != -1)
                    DoctorRepository.getInstance().createAppointment(SelectAppointmentFragment.selectedSession, new Repository.Callback<AppointmentInterface>() {
                        @Override
                        public void onSuccess(AppointmentInterface appointment) {
                            SelectAppointmentFragment.mCallback.onAppointmentSelected(selectedConsultationId, appointment, SelectAppointmentFragment.selectedSession);
                        }
                    });
                else
                    Toast.makeText(ConfirmEmployeeActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            } else if (isNetworkAvailable(this)) {
                // The progress bar stays up until one of the three callbacks below dismisses it.
                createProgressBar(this, getString(R.string.msg_please_wait));

                // look up a doctor for a one-click consultation
                DoctorRepository.getInstance().getInstantConsultant(new Repository.Callback<Integer>() {
                    @Override
                    public void onSuccess(Integer doctorId) {
                        destroyProgressBar();
                        // A null doctor ID only dismisses the progress bar: no screen opens and no
                        // message is shown.
                        if (doctorId != null) {
                            SharedPreferences.Editor preferences = getSharedPreferences("oDocTemporyData", MODE_PRIVATE).edit();
                            // The rebook flag is reset to false before the booking screen starts.
                            preferences.putBoolean("rebookIdentifier", false);
                            preferences.apply();
                            //start the consultation booking activity here
                            Intent bookingActivity = new Intent(ConfirmEmployeeActivity.this, BookingFlowActivity.class);
                            // The booking is marked as one-click (oneClickDoctor true) and not
                            // from a doctor profile (doctorProfile false), along with the chosen
                            // doctor ID.
                            bookingActivity.putExtra("doctorId", doctorId);
                            bookingActivity.putExtra("doctorProfile", false);
                            bookingActivity.putExtra("oneClickDoctor", true);
                            startActivity(bookingActivity);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // onError always shows the fixed no-doctor message, while onFail below
                        // shows whatever error text it receives.
                        Log.error(TAG, e.toString());
                        destroyProgressBar();
                        Toast.makeText(ConfirmEmployeeActivity.this, getResources().getString(R.string.no_doctor_available), Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onFail(String error) {
                        Log.debug(TAG, error);
                        destroyProgressBar();
                        Toast.makeText(ConfirmEmployeeActivity.this, error, Toast.LENGTH_LONG).show();

                    }
                }, 1);
            } else
                Toast.makeText(this, R.string.msg_NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Delegates to the superclass back handling, so the back control acts like the system back
     * button.
     */
    private void onBack() {
        super.onBackPressed();
    }
}
