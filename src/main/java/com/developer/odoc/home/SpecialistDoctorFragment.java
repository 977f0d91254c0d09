/*
 * Fragment that inflates the specialist doctor layout and binds its title, message and done
 * button. When the stored isAnonymous preference is true, it restyles the text in white and gives
 * the button a white background with black text.
 */
package com.developer.odoc.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.developer.odoc.R;
import com.developer.odoc.Visits.ODocUIFragment;
import com.developer.odoc.utils.CommonFunctions;

public class SpecialistDoctorFragment extends ODocUIFragment {

    View view;

    @BindView(R.id.btn_done)
    Button btn_done;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_message)
    TextView tv_message;

    public static SpecialistDoctorFragment newInstance(String param1, String param2) {
        SpecialistDoctorFragment fragment = new SpecialistDoctorFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited mode field to this fragment's ModesFrag value before any view is
        // created.
        mode = ModesFrag.SpecialistDoctorFragment_Mode;

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_specialist_doctor, container, false);

        // Binding must follow inflation, because the views are looked up inside the freshly
        // inflated layout rather than the activity.
        ButterKnife.bind(SpecialistDoctorFragment.this, view);

        // The preference defaults to false, so without a stored value the layout's own colors
        // stay.
        if (CommonFunctions.getPreference(getActivity(), "isAnonymous", false)) {
            tv_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
            tv_message.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
            btn_done.setBackgroundResource(R.drawable.white_round_bg1);
            btn_done.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
        }

        return view;
    }


}
