/*
 * Base fragment with a public mode tag taken from ModesFrag. Each ModesFrag constant holds a
 * screen name that toString returns, so printing or concatenating a mode gives that name and not
 * the constant name. onCreateView only defers to Fragment's own implementation.
 */
package com.developer.odoc.Visits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Custom fragment View of the OdocUI
 */
public class ODocUIFragment extends Fragment {
    public ModesFrag mode;
    /**
     * Example: String.valueOf(ModesFrag.HomeFragment_Mode) gives "HomeFragment", while Enum's
     * name() method still gives "HomeFragment_Mode".
     */
    public enum ModesFrag {
        HomeFragment_Mode("HomeFragment"),
        MeFragment_Mode("MeFragment"),
        SearchFragment_Mode("SearchFragment"),
        VisitsFragment_Mode("VisitsFragment"),
        AddNotesFragment_Mode("AddNotesFragment"),
        ConfirmRequestVisitFragment_Mode("ConfirmRequestVisitFragment"),
        DoctorDetailFragment_Mode("DoctorDetailFragment"),
        NotesFragment_Mode("NotesFragment"),
        RequestVisitFragment_Mode("RequestVisitFragment"),
        SpecialistDoctorFragment_Mode("SpecialistDoctorFragment"),
        MainMenuTabBarFragment_Mode("MainMenuTabBarFragment"),
        SearchArticleSectionFragment_Mode("SearchArticleSectionFragment"),
        BaseContainerFragment_Mode("BaseContainerFragment"),
        ODocUIFragment_Mode("ODocUIFragment"),
        RemindMeActivity_Mode("RemindMeActivity"),
        HiddenActivity_Mode("HiddenActivity");

        public final String name;
        ModesFrag(String s) {
            name = s;
        }
        /**
         * Overriding toString does not affect valueOf, which still matches the constant names and
         * not these strings.
         */
        public String toString(){
            return this.name;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
