/*
 * Presents a help menu for employee details: two menu items open CreateEmployeeActivity in create
 * mode, and one opens it in update mode by setting the UPDATE_DATA_FOR_GIVEN_ID extra.
 */
package com.developer.odoc.employee;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.developer.odoc.R;
import com.google.android.material.navigation.NavigationView;

public class HelpActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Extra key read by CreateEmployeeActivity; true switches it to updating the sub-patient whose
     * ID is stored in preferences.
     */
    public static final String UPDATE_DATA_FOR_GIVEN_ID = "updateDataForGivenId";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_update_help);
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(view -> onBack());
        NavigationView navigationView = findViewById(R.id.activity_employee_phase4_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void onBack() {
        super.onBackPressed();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Any other item ID does nothing, yet it is still reported as handled because the method
        // returns true.
        switch (item.getItemId()){
            case R.id.factory_mode_help_drawer_item1:
            case R.id.factory_mode_help_drawer_item3:
                startActivity(new Intent(HelpActivity.this, CreateEmployeeActivity.class));
                break;
            case R.id.factory_mode_help_drawer_item2:
                Intent intent = new Intent(HelpActivity.this, CreateEmployeeActivity.class);
                intent.putExtra(UPDATE_DATA_FOR_GIVEN_ID, true);
                startActivity(intent);
                break;
        }
        return true;
    }
}
