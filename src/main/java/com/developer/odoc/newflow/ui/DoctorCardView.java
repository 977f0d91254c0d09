/*
 * Doctor card that shows a two-styled title-and-name line, price, rating, review count, photo and
 * a colored wait-time badge. Values come either from XML attributes in the constructor or from a
 * DoctorCard in setData, and both paths push them through the same setters. Both paths set rating
 * visibility before the price, because setDoctorPrice reads that visibility to choose its wording.
 * Each setter writes only its own views, so the setters can also be called one by one after
 * binding.
 */
package com.developer.odoc.newflow.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.DoctorCard;
import com.developer.odoc.newflow.utility.CustomTypefaceSpan;
import com.developer.odoc.newflow.utility.StringUtilities;

/**
 * {@link CardView} subclass which can be used to display {@link com.developer.odoc.newflow.model.DoctorCard}.
 */
public class DoctorCardView extends CardView<DoctorCard> {
    /**
     * Last card bound by setData; the constructor leaves it null.
     */
    private DoctorCard card;
    private TextView tv_doctorName;
    private TextView tv_doctorPrice;
    private TextView tv_doctorRating;
    private TextView tv_doctorReviews;
    private androidx.cardview.widget.CardView cv_waitTime;
    private TextView tv_doctorWaitTime;
    private LinearLayout ll_ratings;

    public DoctorCardView(Context context) {
        this(context, null);
    }

    public DoctorCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.DoctorCardView,
                0, 0);
        // Attributes are read by index into R.styleable.DoctorCardView, so these indices must
        // match the attribute order of that styleable.
        String cardTitle = typedArray.getString(6);
        String doctorName = typedArray.getString(1);
        String doctorPrice = typedArray.getString(2);
        String doctorImage = typedArray.getString(0);
        float doctorRating = typedArray.getFloat(3, 0f);
        int doctorReviews = typedArray.getInt(4, 0);
        // Wait time defaults to 10 seconds, which setDoctorWaitTime shows as "0m" with the online
        // colors, since 10 / 60 is 0 minutes.
        long doctorWaitTime = typedArray.getInt(7, 10);
        boolean doctorRatingVisibility = typedArray.getBoolean(5, false);
        typedArray.recycle();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_doctor_card, this, true);

        super.setSize(130, 180);

        // mImage is the inherited field that CardView.setImage loads into, so it must be assigned
        // before setImage runs below.
        mImage = findViewById(R.id.img_doctor);
        tv_doctorName = findViewById(R.id.tv_consultantName);
        tv_doctorPrice = findViewById(R.id.tv_doctorPrice);
        tv_doctorRating = findViewById(R.id.tv_doctorRating);
        tv_doctorReviews = findViewById(R.id.tv_doctorReviews);
        cv_waitTime = findViewById(R.id.cv_waitTime);
        tv_doctorWaitTime = findViewById(R.id.tv_waitTime);
        ll_ratings = findViewById(R.id.ll_ratings);

        setDoctorName(cardTitle, doctorName);
        setRatingVisibility(doctorRatingVisibility);
        setImage(doctorImage);
        setDoctorPrice(doctorPrice);
        setDoctorRating(doctorRating);
        setDoctorReviews(doctorReviews);
        setDoctorWaitTime(doctorWaitTime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setData(DoctorCard cardData) {
        this.card = cardData;
        setDoctorName(cardData.getTitle() ,card.getName());
        // Bound cards show the rating row, so a price containing " 0" gets the plus wording rather
        // than the free-visit text.
        setRatingVisibility(true);
        setDoctorPrice(card.getPrice());
        setDoctorRating(card.getRating());
        setDoctorReviews(card.getConsultationCount());
        setImage(card.getImage());
        setDoctorWaitTime(card.getWaitTimeSeconds());
    }

    /**
     * Sets the title and name of the doctor's card, with required styles and formats.
     * @param cardTitle A string value denoting the card's title.
     * @param doctorName A string value denoting the doctor's name.
     */
    public void setDoctorName(String cardTitle, String doctorName) {
        // If either part is null the method returns and the view keeps its previous text.
        if (cardTitle == null || doctorName == null) {
            return;
        }
        SpannableString ss = new SpannableString(StringUtilities.mergeStrings(new String[] {cardTitle, doctorName}, " "));
        // The first cardTitle.length() characters get the title color and black font, and the rest
        // of the merged string gets the name color and bold font; this relies on the merged text
        // starting with cardTitle.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorDoctorCardTextTitle)),
                0,
                cardTitle.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(getContext(), R.font.roboto_black)),
                0,
                cardTitle.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorDoctorCardTextName)),
                cardTitle.length(),
                ss.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(getContext(), R.font.roboto_bold)),
                cardTitle.length(),
                ss.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv_doctorName.setText(ss);
    }

    /**
     * Sets the price of the doctor's consultation.
     * @param price A string value denoting the doctor's consultation price.
     */
    public void setDoctorPrice(String price) {
        String stringPrice = null;
        if (price != null) {
            // The check looks for " 0" in the trimmed string, so "Rs 0" counts as a zero price
            // while "Rs 500" does not.
            if (price.trim().contains(" 0")) {
                // A hidden rating row turns the zero price into the free-visit wording; with the
                // row visible, the price is formatted with the plus string.
                if (ll_ratings.getVisibility() == GONE) {
                    stringPrice = getResources().getString(R.string.doctorProfile_free) + " " + getResources().getString(R.string.doctorProfile_visit);
                } else {
                    stringPrice = getResources().getString(R.string.homeFragment_doctor_card_price_plus, price);
                }
            } else {
                stringPrice = getResources().getString(R.string.homeFragment_doctor_card_price_upwards, price);
            }
        }
        // A null price leaves stringPrice null, which clears the text.
        tv_doctorPrice.setText(stringPrice);
    }

    /**
     * Sets the patient rating of the doctor.
     * @param rating A {@link Float} value denoting the doctor's rating.
     */
    public void setDoctorRating(float rating) {
        // Formats with one decimal in the default locale, for example 4.56 shows as "4.6", or as
        // "4,6" in locales that use a comma.
        tv_doctorRating.setText(String.format("%.1f", rating));
    }

    /**
     * Set the total number of reviews the doctor has received.
     * @param reviews The number of reviews the doctor has received.
     */
    public void setDoctorReviews(int reviews) {
        // Zero or negative counts hide the label. Positive counts choose the plural form from the
        // count and pass it again as the format argument.
        if (reviews > 0) {
            tv_doctorReviews.setVisibility(VISIBLE);
            Resources res = getResources();
            tv_doctorReviews.setText(res.getQuantityString(R.plurals.doctor_card_view_reviews_label, reviews, reviews));
        } else {
            tv_doctorReviews.setVisibility(GONE);
        }
    }

    /**
     * Sets the expected wait time to initiate the doctor's consultation.
     * @param seconds A {@link Long} value, denoting the wait time in seconds.
     */
    public void
    setDoctorWaitTime(Long seconds) {
        // A null wait time hides the badge with INVISIBLE, so it still keeps its space in the
        // layout.
        if (seconds == null) {
            tv_doctorWaitTime.setVisibility(INVISIBLE);
            cv_waitTime.setVisibility(INVISIBLE);
        } else {
            tv_doctorWaitTime.setVisibility(VISIBLE);
            cv_waitTime.setVisibility(VISIBLE);
            // Integer division drops leftover seconds, for example 419 seconds gives 6 minutes.
            long waitTimeMinutes = seconds / 60;
            // Below 60 minutes the badge shows whole minutes. Below 1440 it rounds up to hours, so
            // 61 minutes shows "2h". From 1440 on it rounds up to days, so 1500 minutes shows
            // "2d".
            if (waitTimeMinutes < 60) {
                // Display in minutes format
                tv_doctorWaitTime.setText(String.format("%dm", waitTimeMinutes));
            } else if (waitTimeMinutes < 60 * 24) {
                // Display in hours format
                int waitTimeHours = (int) Math.ceil(waitTimeMinutes / 60D);
                tv_doctorWaitTime.setText(String.format("%dh", waitTimeHours));
            } else {
                // Display in Days format
                int waitTimeDays = (int) Math.ceil(waitTimeMinutes / (60D * 24D));
                tv_doctorWaitTime.setText(String.format("%dd", waitTimeDays));
            }
            // The color uses the truncated minutes, so 419 seconds (6 minutes) gets the online
            // colors and 420 seconds (7 minutes) gets the offline ones.
            if (waitTimeMinutes < 7) {
                tv_doctorWaitTime.setTextColor(getResources().getColor(R.color.colorDoctorCardOnlineText));
                cv_waitTime.setCardBackgroundColor(getResources().getColor(R.color.colorDoctorCardOnlineBackground));
            } else {
                tv_doctorWaitTime.setTextColor(getResources().getColor(R.color.colorDoctorCardOfflineText));
                cv_waitTime.setCardBackgroundColor(getResources().getColor(R.color.colorDoctorCardOfflineBackground));
            }
        }
    }

    /**
     * Sets the visibility of the doctor's patient rating.
     * @param visibility true to show the rating, false to hide it.
     */
    public void setRatingVisibility(boolean visibility) {
        // Uses GONE rather than INVISIBLE, and setDoctorPrice checks for GONE to choose between
        // the free and plus wording.
        ll_ratings.setVisibility(visibility ? VISIBLE : GONE);
    }
}
