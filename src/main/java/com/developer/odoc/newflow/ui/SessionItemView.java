/*
 * Shows one session row: a date title, an appointment number, an estimated time, an optional
 * location and an icon, with a selected state that animates colours. setData(SessionInterface) is
 * the main entry. A null value shows a loading state; otherwise the scheduler session is preferred
 * over the external one, and each private setData overload fills every field through the public
 * setters. Each overload also decides whether the row is enabled; a disabled row is deselected and
 * takes touches away from its children in onInterceptTouchEvent. Selection is tracked in
 * isSelected and needs llButton's background to be a TransitionDrawable.
 */
package com.developer.odoc.newflow.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.TransitionDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.SessionInterface;
import com.developer.odoc.newflow.model.scheduler.ExternalSession;
import com.developer.odoc.newflow.model.scheduler.Session;
import com.developer.odoc.newflow.utility.DateUtilities;

import java.util.Date;
import java.util.Objects;

public class SessionItemView extends LinearLayout {

    private static final int ANIMATION_DURATION = 250;
    private static final String TEXT_COLOR = "textColor";
    private static final String IMAGE_TINT = "colorFilter";

    private TextView tvTitle;
    private TextView tvSubtitle;
    private TextView tvCurrentIndex;
    private TextView tvAppointmentNo;
    private TextView tvEstimatedTime;
    private TextView tvLocation;
    private ProgressBar progressBar;
    private ImageView ivIcon;
    private ImageView ivLocationIcon;
    private ProgressBar pbLoading;
    /**
     * Holds the selection currently shown, so setSessionSelected can skip repeat calls and run the
     * transition only on a change.
     */
    private boolean isSelected = false;
    private ConstraintLayout llButton;
    /**
     * Read by onInterceptTouchEvent and changed only through setIsSessionEnabled.
     */
    private boolean isSessionEnabled = true;

    public SessionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indices are positions in the SessionItemView styleable array; the icon falls back to
        // ic_video when no attribute is given.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SessionItemView, 0, 0);
        String title = a.getString(7);
        String subtitle = a.getString(6);
        boolean isActive = a.getBoolean(0, false);
        int currentNum = a.getInt(2, 0);
        int appointmentNo = a.getInt(1, 1);
        String estimatedTime = a.getString(3);
        String location = a.getString(5);
        int icon = a.getResourceId(4, R.drawable.ic_video);
        a.recycle();

        // requireNonNull throws at this point if the inflater service is absent, rather than at
        // the inflate call.
        LayoutInflater inflater = Objects.requireNonNull((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        inflater.inflate(R.layout.view_session_item, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        this.tvTitle = findViewById(R.id.tv_title);
        this.tvSubtitle = findViewById(R.id.tv_subtitle);
        this.tvCurrentIndex = findViewById(R.id.tv_currentIndex);
        this.tvAppointmentNo = findViewById(R.id.tv_appointmentNo);
        this.tvEstimatedTime  = findViewById(R.id.tv_estimatedTime);
        this.tvLocation = findViewById(R.id.tv_location);
        this.progressBar = findViewById(R.id.progressBar);
        this.ivIcon = findViewById(R.id.iv_icon);
        this.ivLocationIcon = findViewById(R.id.iv_location);
        this.pbLoading = findViewById(R.id.pb_loading);
        this.llButton = findViewById(R.id.ll_button);

        setTitle(title);
        setSubtitle(subtitle);
        setActive(isActive);
        setCurrentIndex(currentNum);
        setAppointmentNo(appointmentNo);
        setEstimatedTime(estimatedTime);
        setLocation(location);
        setIcon(icon);
    }

    public SessionItemView(Context context) {
        this(context, null);
    }

    /**
     * setLoading runs in both cases, so a later non-null call clears an earlier loading state; the
     * scheduler session wins when both sessions are set.
     */
    public void setData(SessionInterface data) {
        setLoading(data == null);
        if(data == null)
            return;

        if(data.schedulerSession != null)
            setData(data.schedulerSession);
        else
            setData(data.externalSession);
    }

    /**
     * The title shows "..." while loading and is emptied otherwise, leaving setData to fill it.
     * The views use INVISIBLE so the row keeps its size.
     */
    private void setLoading(boolean isLoading) {
        this.tvTitle.setText(isLoading ? "..." : "");
        this.tvSubtitle.setVisibility(isLoading ? INVISIBLE : VISIBLE);
        this.tvCurrentIndex.setVisibility(isLoading ? INVISIBLE : VISIBLE);
        this.tvAppointmentNo.setVisibility(isLoading ? INVISIBLE : VISIBLE);
        this.tvEstimatedTime.setVisibility(isLoading ? INVISIBLE : VISIBLE);
        this.tvLocation.setVisibility(isLoading ? INVISIBLE : VISIBLE);
        this.ivIcon.setVisibility(isLoading ? INVISIBLE : VISIBLE);
        this.progressBar.setVisibility(isLoading ? INVISIBLE : VISIBLE);
        this.pbLoading.setVisibility(isLoading ? VISIBLE : INVISIBLE);
    }

    /**
     * Row for a scheduler session, with no location icon and the video icon. setActive(false) runs
     * after the visibility change above, so it leaves the current index and the progress bar GONE.
     */
    private void setData(Session data) {
        this.ivLocationIcon.setVisibility(INVISIBLE);
        this.tvCurrentIndex.setVisibility(VISIBLE);
        this.setTitle(DateUtilities.getFancyDateString(getContext(), DateUtilities.toCalendar(data.getStartTime())));
        this.setSubtitle("");
        this.setCurrentIndex(0);
        this.setActive(false);
        // With a next appointment, the row shows its token number and estimate and stays
        // selectable. Without one, the number shows the session-full text, the time shows it too
        // through a null estimate, and the row is disabled.
        if(data.getNextAppointment() != null) {
            this.setAppointmentNo(data.getNextAppointment().getTokenNumber());
            this.setEstimatedTime(data.getNextAppointment().getEstimate());
            this.setIsSessionEnabled(true);
        } else {
            this.setAppointmentNo(getResources().getString(R.string.session_full));
            // The cast picks the String overload, whose null case prints the session-full text.
            this.setEstimatedTime((String) null);
            this.setIsSessionEnabled(false);
        }
        this.setLocation("");
        this.setIcon(R.drawable.ic_video);
    }

    /**
     * Row for an external session: hospital icon, the location title, and the start time itself as
     * the estimated time. For example, a 14:05 start shows "2:05 PM" inside the estimated-time
     * string in an English locale.
     */
    private void setData(ExternalSession data) {
        this.ivLocationIcon.setVisibility(VISIBLE);
        this.tvCurrentIndex.setVisibility(INVISIBLE);
        this.setTitle(DateUtilities.getFancyDateString(getContext(), DateUtilities.toCalendar(data.startTime)));
        this.setSubtitle("");
        this.setCurrentIndex(0);
        this.setActive(false);
        this.setAppointmentNo((String) null);
        this.setEstimatedTime(data.startTime);
        this.setLocation(data.location.title);
        this.setIcon(R.drawable.ic_hospital);
        // Without a next appointment, the number shows the not-available text, the time falls back
        // to the session-full text and the row is disabled, overriding the values set above.
        if(data.nextAppointment == null) {
            this.ivLocationIcon.setVisibility(INVISIBLE);
            this.setAppointmentNo(getResources().getString(R.string.session_na));
            this.setEstimatedTime((String) null);
            this.setIsSessionEnabled(false);
        } else {
            this.ivLocationIcon.setVisibility(VISIBLE);
            this.setIsSessionEnabled(true);
        }
    }

    /**
     * Disabling clears any selection first, so the row is not left highlighted, and then turns off
     * enabled and clickable.
     */
    private void setIsSessionEnabled(boolean isSessionEnabled) {
        this.isSessionEnabled = isSessionEnabled;
        if(!this.isSessionEnabled)
            setSessionSelected(false);
        this.setEnabled(this.isSessionEnabled);
        this.setClickable(this.isSessionEnabled);
    }

    /**
     * Returning true while disabled sends every touch to this view instead of its children, so the
     * children cannot react; when enabled, the default interception applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isSessionEnabled || super.onInterceptTouchEvent(ev);
    }

    public void setTitle(String title) {
        this.tvTitle.setText(title);
    }

    public void setSubtitle(String subtitle) {
        this.tvSubtitle.setText(subtitle);
    }

    public void setCurrentIndex(int currentNum){
        // Zero or negative values show nothing.
        this.tvCurrentIndex.setText(currentNum > 0 ? Integer.toString(currentNum) : "");
    }

    /**
     * GONE removes both views from the layout, unlike the INVISIBLE used while loading.
     */
    public void setActive(boolean isActive){
        progressBar.setVisibility( isActive ? VISIBLE : GONE);
        tvCurrentIndex.setVisibility( isActive ? VISIBLE : GONE);
    }

    /**
     * A number is placed into the appointment-number format string; null clears the text.
     */
    public void setAppointmentNo(Integer number) {
        if(number != null)
            setAppointmentNo(getContext().getString(R.string.sessionItem_appointmentNo, number));
        else
            setAppointmentNo((String) null);
    }

    public void setAppointmentNo(String appointmentNo) {
        if(appointmentNo != null)
            tvAppointmentNo.setText(appointmentNo);
        else
            tvAppointmentNo.setText(null);
    }

    /**
     * Formats with the pattern h:mm a in the device locale and time zone, so 09:30 becomes "9:30
     * AM", then wraps the result in the estimated-time string.
     */
    public void setEstimatedTime(Date estimatedTime) {
        setEstimatedTime(DateFormat.format("h:mm a", estimatedTime).toString());
    }

    /**
     * Null is shown as the session-full text, not as an empty line.
     */
    public void setEstimatedTime(String estimatedTime){
        if(estimatedTime == null)
            tvEstimatedTime.setText(getResources().getString(R.string.session_full));
        else
            tvEstimatedTime.setText(getContext().getString(R.string.dateTime_estimatedTime, estimatedTime));
    }

    public void setLocation(String location) {
        // Null, empty or whitespace-only locations hide the line with GONE.
        tvLocation.setVisibility(location == null || location.trim().isEmpty() ? GONE : VISIBLE);
        tvLocation.setText(location);
    }

    public void setIcon(int iconRes) {
        ivIcon.setImageResource(iconRes);
        ivIcon.setColorFilter(-1);
        // Resets the tint to the subtitle colour used for an unselected row.
        ivIcon.setColorFilter(getResources().getColor(R.color.typography_subtitle));
    }

    /**
     * Returns early when the state is unchanged, which keeps the TransitionDrawable in step:
     * selecting runs it forward and deselecting reverses it.
     */
    public void setSessionSelected(boolean isSelected) {
        if (isSelected == this.isSelected) return;

        final int toColorId, fromColorId;
        if (isSelected) {
            ((TransitionDrawable) llButton.getBackground()).startTransition(ANIMATION_DURATION);
            fromColorId = R.color.typography_subtitle;
            toColorId = android.R.color.white;
        } else {
            ((TransitionDrawable) llButton.getBackground()).reverseTransition(ANIMATION_DURATION);
            fromColorId = android.R.color.white;
            toColorId = R.color.typography_subtitle;
        }

        // The number, time and location texts and the icon tint move between the subtitle colour
        // and white over 250 ms; "colorFilter" makes ObjectAnimator call
        // ImageView.setColorFilter(int).
        ObjectAnimator.ofObject(tvAppointmentNo, TEXT_COLOR, new ArgbEvaluator(), getResources().getColor(fromColorId), getResources().getColor(toColorId)).setDuration(ANIMATION_DURATION).start();
        ObjectAnimator.ofObject(tvEstimatedTime, TEXT_COLOR, new ArgbEvaluator(), getResources().getColor(fromColorId), getResources().getColor(toColorId)).setDuration(ANIMATION_DURATION).start();
        ObjectAnimator.ofObject(tvLocation, TEXT_COLOR, new ArgbEvaluator(), getResources().getColor(fromColorId), getResources().getColor(toColorId)).setDuration(ANIMATION_DURATION).start();
        ObjectAnimator.ofObject(ivIcon, IMAGE_TINT, new ArgbEvaluator(), getResources().getColor(fromColorId), getResources().getColor(toColorId)).setDuration(ANIMATION_DURATION).start();
        this.isSelected = isSelected;

        // The location icon is not animated; it switches straight to its selected or inactive
        // colour once the new state is stored.
        ivLocationIcon.setColorFilter(getResources().getColor(this.isSelected ? R.color.sessionItem_locationSelected : R.color.sessionItem_locationInactive));
    }

}
