/*
 * Shows the cashless hospitals for one TPA policy, with a text filter and an area picker. onCreate
 * reads the policy number from the intent, starts the hospital request and builds the area list
 * from a comma-separated preference. Choosing an area in the popup stores it in selectedArea and
 * calls getCashlessHospitals again, which rebuilds the list adapter; typed search text goes to
 * whichever adapter exists at that moment. Each row can dial the hospital or open its address on a
 * map, and the map route first checks location permission through PermissionHelper, whose results
 * are forwarded from onRequestPermissionsResult.
 */
package com.developer.odoc.tpa.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;
import com.developer.odoc.home.PermissionRequestActivity;
import com.developer.odoc.newflow.adapter.TpaAreasAdapter;
import com.developer.odoc.newflow.adapter.TpaHospitalListAdapter;
import com.developer.odoc.newflow.model.TpaCashlessHospital;
import com.developer.odoc.newflow.model.TpaHospitalArea;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.repositories.TpaRepository;
import com.developer.odoc.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import life.odoc.logger.Log;
import life.odoc.utilities.PermissionHelper;

public class TpaCashlessHospitalsActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener {

    private static final String TAG = "TpaCashlessHospitalsActivity";
    /**
     * Label for the first area entry; when it is selected, getCashlessHospitals sends only the
     * policy number, with no area key.
     */
    private static final String ALL = "All Locations";
    private LinearLayout backButtonLayout;
    private TextView help;
    private SearchView editSearch;
    private RecyclerView recyclerView;
    /**
     * Backing list shared with each TpaHospitalListAdapter; it is cleared and refilled in place on
     * every successful load.
     */
    private List<TpaCashlessHospital> tpaCashlessHospitalList = new ArrayList<>();
    private TpaHospitalListAdapter adapter;
    private String policyNo;
    private Button locationDropDown;
    private String selectedArea;
    private TpaAreasAdapter tpaAreasAdapter = null;
    /**
     * Entries shown in the area popup, with ALL first when the preference exists; check-mark state
     * lives on these objects, so it carries over between popups.
     */
    private List<TpaHospitalArea> tpaHospitalAreaArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpa_cashless_hospitals);

        policyNo = getIntent().getStringExtra(Constants.ODOC_TPA_POLICY_NUMBER);
        // The request starts before the views below are bound, and its success callback uses
        // recyclerView, so it relies on that callback running after onCreate returns.
        getCashlessHospitals();

        backButtonLayout = findViewById(R.id.btn_back);
        help = findViewById(R.id.help);
        editSearch = findViewById(R.id.search);
        locationDropDown = findViewById(R.id.location_drop_down);

        backButtonLayout.setOnClickListener(this);
        help.setOnClickListener(this);
        locationDropDown.setOnClickListener(this);
        editSearch.setOnQueryTextListener(this);
        recyclerView = findViewById(R.id.cashless_hospitals_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Areas are stored as one comma-separated string, and the default "Undefined" marks a
        // missing preference, in which case the area list stays empty and the button text is left
        // as laid out. Example: "A,B" gives the entries All Locations (checked), A and B.
        String areas = CommonFunctions.getPreference(this, Constants.TPA_HOSPITAL_AREAS, "Undefined");
        if (!areas.equals("Undefined")){
            String[] areaArray = areas.split(",");
            locationDropDown.setText(ALL);
            tpaHospitalAreaArrayList.add(new TpaHospitalArea(ALL, true));
            for (int i = 0; i < areaArray.length; i++){
                tpaHospitalAreaArrayList.add(new TpaHospitalArea(areaArray[i], false));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.help:
                CommonFunctions.customerCare(this, false);
                break;

            case R.id.location_drop_down:
                showPopup(this);
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter only exists once the hospital list has loaded
        if (adapter != null) {
            adapter.filter(newText);
        }
        return false;
    }

    private void getCashlessHospitals() {
        // The progress bar is closed in both onSuccess and onFail, so each request must end in one
        // of them to clear it.
        CommonFunctions.createProgressBar(this, getString(R.string.msg_please_wait));
        HashMap<String, String> queryHashMap = new HashMap<>();
        queryHashMap.put(Constants.ODOC_TPA_POLICY_NUMBER, policyNo);
        // Only a concrete area is sent: choosing "A" gives {policy, area=A}, while null (nothing
        // chosen yet) or ALL gives just the policy number.
        if (selectedArea !=null){
            if (!selectedArea.equals(ALL))
                queryHashMap.put("area", selectedArea);
        }
        TpaRepository.getInstance().getTpaCashlessHospitals(this, queryHashMap, new Repository.Callback<List<TpaCashlessHospital>>() {
            @Override
            public void onSuccess(List<TpaCashlessHospital> modelResponse) {
                CommonFunctions.destroyProgressBar();
                // Refilled in place rather than replaced, because tpaCashlessHospitalList is the
                // list object handed to the adapter.
                tpaCashlessHospitalList.clear();
                tpaCashlessHospitalList.addAll(modelResponse);

                // A new adapter is built on every load, so onQueryTextChange filters the latest
                // results; the two lambdas route a row's call action to giveACallTry with its
                // contact number and its map action to showOnMap.
                adapter = new TpaHospitalListAdapter(tpaCashlessHospitalList,
                        cashlessHospital -> giveACallTry(TpaCashlessHospitalsActivity.this, cashlessHospital.getContactNumber(), false),
                        cashlessHospital -> showOnMap(cashlessHospital),
                        TpaCashlessHospitalsActivity.this);

                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // An empty result still installs an empty adapter, which clears rows left from an
                // earlier area.
                if (modelResponse.size() == 0){
                    Toast.makeText(TpaCashlessHospitalsActivity.this, "No Hospitals found in the searched area!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(TpaCashlessHospitalsActivity.this, msg, Toast.LENGTH_SHORT).show();
                CommonFunctions.destroyProgressBar();
            }
        });
    }

    private void showOnMap(TpaCashlessHospital tpaCashlessHospital) {
        // Raw map holding only the address, handed to changeActivity with TpaMapActivity as the
        // target.
        HashMap hashMap = new HashMap<>();
        hashMap.put("Address", tpaCashlessHospital.getHospitalAddress());

        // Both fine and coarse location must already be granted to skip the request; if either is
        // missing, both are asked for.
        if (!checkPermissionForMap()){
            String[] permissionsToCheck = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            PermissionHelper.getInstance().requestPermission(this, permissionsToCheck, new PermissionHelper.Callback() {
                @Override
                public void permissionsGranted(HashMap<String, Integer> deniedMap) {
                }

                @Override
                public void allPermissionsGranted() {
                    changeActivity(TpaCashlessHospitalsActivity.this, hashMap, TpaMapActivity.class);
                }

                @Override
                public void somePermissionsDenied(List<String> deniedPermissions) {
                    try {
                        Intent intent = new Intent(TpaCashlessHospitalsActivity.this, PermissionRequestActivity.class);
                        intent.putExtra("mapEnablePermission", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.debug(TAG, e.toString());
                    }
                }

                @Override
                public void allPermissionsRevoked() {
                    try {
                        Intent intent = new Intent(TpaCashlessHospitalsActivity.this, PermissionRequestActivity.class);
                        intent.putExtra("mapEnablePermission", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.debug(TAG, e.toString());
                    }
                }
            });
        }else {
            changeActivity(this, hashMap, TpaMapActivity.class);
        }
    }

    private boolean checkPermissionForMap(){
        int fineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        return fineLocationPermission == PackageManager.PERMISSION_GRANTED &&
                coarseLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void showPopup(Activity context) {
        LinearLayout viewGroup = context.findViewById(R.id.tpa_hospital_areas);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.layout_tpa_hospital_areas, viewGroup);

        PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        // A width of screen minus 80 combined with an x offset of 40 leaves 40 pixels on each
        // side; y puts the popup 50 pixels past the drop-down's bottom coordinate.
        popup.setWidth(widthOfScreen() - 80);
        popup.setHeight(RecyclerView.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable(getResources()));
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, 40, locationDropDown.getBottom() + 50);
        popup.setOutsideTouchable(true);

        RecyclerView areasRecyclerView = layout.findViewById(R.id.tpa_areas_recyclerView);

        // Picking an area sets the label and selectedArea, marks only entries whose name equals
        // the choice, closes the popup and reloads the hospitals with the new filter.
        tpaAreasAdapter = new TpaAreasAdapter(tpaHospitalAreaArrayList, area -> {
            locationDropDown.setText(area.getArea());
            selectedArea = area.getArea();
            for (TpaHospitalArea hospitalArea : tpaHospitalAreaArrayList){
                hospitalArea.setCheckMarkVisible(hospitalArea.getArea().equals(area.getArea()));
            }
            popup.dismiss();
            getCashlessHospitals();
        });
        areasRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        areasRecyclerView.setHasFixedSize(true);
        areasRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        areasRecyclerView.setAdapter(tpaAreasAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionHelper resolve the request started in showOnMap and call back
        // into its Callback.
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
