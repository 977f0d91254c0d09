/*
 * Collects an employee ID and first and last name, then links that employee to the signed-in
 * patient as a sub-patient through SubPatientViewModel before opening ConfirmEmployeeActivity. In
 * create mode it first fetches all of the patient's sub-patients, caches them as JSON and reuses
 * an entry whose identity number matches. With no match it creates an empty sub-patient and then
 * fills in its ID and name. In update mode, entered through HelpActivity's flag, it updates the
 * sub-patient whose ID is stored in preferences. Each successful path writes "employeeId", "name"
 * and "id" to "oDocTemporyData", which ConfirmEmployeeActivity reads.
 */
package com.developer.odoc.employee;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.Model.PatientCreateResponse;
import com.developer.odoc.Model.SubPatientResponse;
import com.developer.odoc.R;
import com.developer.odoc.newflow.SubPatientViewModel;
import com.google.gson.Gson;

import static com.developer.odoc.utils.CommonFunctions.changeactivity;
import static com.developer.odoc.utils.CommonFunctions.createProgressBar;
import static com.developer.odoc.utils.CommonFunctions.destroyProgressBar;
import static com.developer.odoc.utils.CommonFunctions.getPatientDetail;
import static com.developer.odoc.utils.CommonFunctions.isNetworkAvailable;

public class CreateEmployeeActivity extends AppCompatActivity {
    /**
     * Created once in onCreate; every helper below observes the LiveData it returns, with this
     * activity as lifecycle owner, so results are only delivered while the activity is active.
     */
    private SubPatientViewModel viewModel;
    /**
     * True only when the launching intent carries HelpActivity.UPDATE_DATA_FOR_GIVEN_ID as true;
     * stays false when there are no extras.
     */
    private boolean updateDataForGivenId;
    /**
     * Filled only in update mode; subPatientId is the record that gets updated, and either value
     * may be "Undefined" when the preference is absent, in which case it is sent as is.
     */
    private String employeeId, subPatientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_employee);
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.activity_factory_visits_back_btn);
        backBtn.setOnClickListener(view -> onBackPressed());
        final Button btnNext = (Button) findViewById(R.id.btn_next);
        EditText employeeInputID = (EditText) findViewById(R.id.input_employee_id);
        EditText inputEmployeeFirstName = (EditText) findViewById(R.id.input_employee_first_name);
        EditText inputEmployeeLastName = (EditText) findViewById(R.id.input_employee_last_name);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            updateDataForGivenId = extras.getBoolean(HelpActivity.UPDATE_DATA_FOR_GIVEN_ID, false);
        }

        viewModel = new ViewModelProvider(this).get(SubPatientViewModel.class);
        viewModel.init();
        if (updateDataForGivenId) {
            employeeId = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getString("employeeId", "Undefined");
            subPatientId = getSharedPreferences("oDocTemporyData", Context.MODE_PRIVATE).getString("id", "Undefined");
            // Only the ID field is prefilled, so both names must be typed again to pass the checks
            // in the click handler.
            employeeInputID.setText(employeeId);
        }
        btnNext.setOnClickListener(view -> {
            // This local shadows the employeeId field, so the typed value, not the stored one, is
            // what gets sent.
            String employeeId = employeeInputID.getText().toString();
            String employeeFirstName = inputEmployeeFirstName.getText().toString();
            String employeeLastName = inputEmployeeLastName.getText().toString();
            // Fields are checked in the order ID, first name, last name; only the first empty one
            // gets an error and a toast, and no request is made.
            if (employeeId.equals("")) {
                employeeInputID.setError(getString(R.string.field_required_warning));
                Toast.makeText(CreateEmployeeActivity.this, getString(R.string.employee_id_warning), Toast.LENGTH_SHORT).show();
            } else if (employeeFirstName.equals("")) {
                inputEmployeeFirstName.setError(getString(R.string.field_required_warning));
                Toast.makeText(CreateEmployeeActivity.this, getString(R.string.error_signup10), Toast.LENGTH_SHORT).show();
            } else if (employeeLastName.equals("")) {
                inputEmployeeLastName.setError(getString(R.string.field_required_warning));
                Toast.makeText(CreateEmployeeActivity.this, getString(R.string.error_signup12), Toast.LENGTH_SHORT).show();
            } else {
                if (isNetworkAvailable(CreateEmployeeActivity.this)) {
                    createProgressBar(CreateEmployeeActivity.this, getString(R.string.msg_please_wait));
                    PatientCreateResponse patientResponse = getPatientDetail(this);
                    // The patient key is the prefix plus the user's ID, e.g. user ID 42 gives
                    // PATIENT_ID_PREFIX followed by "42".
                    String patientId = Constants.PATIENT_ID_PREFIX + patientResponse.getUser().getId();
                    // The two inputs are joined with one space, e.g. "Jane" and "Doe" become "Jane
                    // Doe".
                    String subPatientName = employeeFirstName + " " + employeeLastName;
                    // The availability check below runs only when not in update mode.
                    if (updateDataForGivenId)
                        updateSubPatientInfo(employeeId, patientId, subPatientId, subPatientName);
                    else
                        checkSubPatientAvailability(employeeId, patientId, subPatientName);
                } else
                    Toast.makeText(CreateEmployeeActivity.this, R.string.msg_NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Caches a non-empty list under "subPatientsData" for SearchEmployeeActivity before matching.
     * The first entry whose identity number equals the typed ID wins: its stored ID and name are
     * saved and the confirm screen opens without any update, so the typed names are not used. An
     * empty list, or a list with no match, leads to creating a new sub-patient.
     */
    private void checkSubPatientAvailability(String employeeId, String patientId, String subPatientName) {
        viewModel.getAllPatients(patientId).observe(CreateEmployeeActivity.this, patients -> {
            if (patients.length > 0) {
                SharedPreferences.Editor preferences = getSharedPreferences("oDocTemporyData", MODE_PRIVATE).edit();
                // stored as JSON so the search screen can parse it back
                preferences.putString("subPatientsData", new Gson().toJson(patients));
                preferences.apply();
                for (SubPatientResponse appendix : patients) {
                    if (appendix.subPatientIndentityNumber.identityNumber.equals(employeeId)) {
                        // These puts reuse the editor that was already applied once, so a second
                        // apply is needed to persist them.
                        preferences.putString("employeeId", employeeId);
                        preferences.putString("id", appendix.subPatientId);
                        preferences.putString("name", appendix.subPatientName);
                        preferences.apply();
                        destroyProgressBar();
                        Intent intent = new Intent(CreateEmployeeActivity.this, ConfirmEmployeeActivity.class);
                        startActivity(intent);
                        return;
                    }
                }
                initializeEmptySubPatient(employeeId, patientId, subPatientName);
            } else {
                initializeEmptySubPatient(employeeId, patientId, subPatientName);
            }
        });
    }

    /**
     * Creates a blank sub-patient for the employee ID, then passes the returned subPatientId to
     * updateSubPatientInfo to attach the name; the progress bar is dismissed as soon as the blank
     * record arrives.
     */
    private void initializeEmptySubPatient(String employeeId, String patientId, String subPatientName) {
        viewModel.initializeEmptyObject(employeeId, patientId).observe(CreateEmployeeActivity.this, subPatientResponse -> {
            destroyProgressBar();
            updateSubPatientInfo(employeeId, patientId, subPatientResponse.subPatientId, subPatientName);
        });
    }

    /**
     * Stores the values echoed back in the response rather than the typed ones, so the confirm
     * screen shows what the request returned.
     */
    private void updateSubPatientInfo(String employeeId, String patientId, String subPatientId, String subPatientName) {
        viewModel.updateSubPatientInfo(employeeId, patientId, subPatientId, subPatientName).observe(CreateEmployeeActivity.this, subPatientResponse -> {
            destroyProgressBar();
            // A null response or a missing identity-number object throws inside this block and
            // ends in the server-error toast instead of navigation.
            try {
                String id = subPatientResponse.subPatientId;
                String employeeID = subPatientResponse.subPatientIndentityNumber.identityNumber;
                String employeeName = subPatientResponse.subPatientName;
                SharedPreferences.Editor preferences = getSharedPreferences("oDocTemporyData", MODE_PRIVATE).edit();
                preferences.putString("employeeId", employeeID);
                preferences.putString("name", employeeName);
                preferences.putString("id", id);
                preferences.apply();
                changeactivity(CreateEmployeeActivity.this, ConfirmEmployeeActivity.class);
            } catch (Exception e) {
                Toast.makeText(CreateEmployeeActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
