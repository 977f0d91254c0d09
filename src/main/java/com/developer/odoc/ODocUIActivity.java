/*
 * Activity whose only addition is a public mode field of type Modes, initially null; each Modes
 * constant pairs with a readable screen name.
 */
package com.developer.odoc;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Custom activity View of the OdocUI
 */
public class ODocUIActivity extends AppCompatActivity {
    /**
     * Starts as null; this class neither sets nor reads it, so any value comes from outside code.
     */
    public Modes mode;

    /**
     * Each constant carries a readable name. For example, ProfileActivity_Mode prints as
     * "ProfileActivity". name() still returns the constant name, "ProfileActivity_Mode".
     */
    public enum Modes {
        NavigationActivity_Mode("NavigationActivity"),
        ProfileActivity_Mode("ProfileActivity"),
        PaymentActivity_Mode("PaymentActivity"),
        /**
         * Constant and readable name match here, so toString and name() both give "AddCardStripe".
         */
        AddCardStripe("AddCardStripe"),
        AddCardTutorialActivity_mode("AddCardTutorialActivity"),
        DoctorRatingActivity_Mode("DoctorRatingActivity"),
        HelpActivity_Mode("HelpActivity"),
        HelpAndLegalActivity_Mode("HelpAndLegalActivity"),
        NotificationsActivity_Mode("NotificationsActivity"),
        PreferredLanguageActivity_mode("PreferredLanguageActivity"),
        ReminderActivity_mode("ReminderActivity"),
        SearchArticleSectionActivity_mode("SearchArticleSectionActivity"),
        SystemLanguageActivity_Mode("SystemLanguageActivity"),
        TouchIDPassCodeActivity_Mode("TouchIDPassCodeActivity"),
        UpdateEmailActivity_mode("UpdateEmailActivity");

        /**
         * Public and final, so code can read the readable name directly; Modes.valueOf still
         * expects the constant name, e.g. "HelpActivity_Mode", not this text.
         */
        public final String name;
        Modes(String s) {
            name = s;
        }
        public String toString(){
            return this.name;
        }
    }
}
