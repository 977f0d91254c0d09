// Stand-in for the app's fork of SingleDateAndTimePicker (com.github.florent37:singledateandtimepicker, not
// served): day, month and year wheels side by side (the day wheel is the app's WheelSingleDayPicker). A change
// refits the days to the month and keeps the date within the max date, and after now when it must be in the
// future. The fork's weekday, hour, minute and AM/PM wheels are not built: the callers turn them off.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.github.florent37.singledateandtimepicker.widget.WheelPicker;
import com.github.florent37.singledateandtimepicker.widget.WheelSingleDayPicker;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SingleDateAndTimePicker extends LinearLayout {
    private static final int MIN_YEAR = 1900;
    private static final int YEARS_AHEAD = 10;

    private final String[] months = Arrays.copyOf(DateFormatSymbols.getInstance().getShortMonths(), 12);
    private final WheelSingleDayPicker dayWheel;
    private final ListWheel monthWheel;
    private final ListWheel yearWheel;
    private Date maxDate;
    private boolean mustBeOnFuture;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        // Unlike the library, the picker's own XML attributes are not read; attrs reaches only
        // LinearLayout.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dayWheel = new WheelSingleDayPicker(context);
        dayWheel.setOnSingleDaySelectedListener(new WheelSingleDayPicker.OnSingleDaySelectedListener() {
            @Override
            public void onSingleDaySelected(WheelSingleDayPicker picker, int position, int name) {
                keepInRange();
            }

            @Override
            public void onSingleDayScrolledNewHour(WheelSingleDayPicker picker) {
            }

            @Override
            public void onSingleDayCurrentScrolled(WheelSingleDayPicker picker, int position, int name) {
            }
        });
        monthWheel = new ListWheel(context);
        monthWheel.setAdapter(new WheelPicker.Adapter(Arrays.asList(months)));
        yearWheel = new ListWheel(context);
        addView(dayWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(monthWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(yearWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        updateYears();
        setDefaultDate(new Date());
    }

    public void setIsSingleDay(boolean show) {
        dayWheel.setVisibility(show ? VISIBLE : GONE);
    }

    public void setIsMonth(boolean show) {
        monthWheel.setVisibility(show ? VISIBLE : GONE);
    }

    public void setIsYear(boolean show) {
        yearWheel.setVisibility(show ? VISIBLE : GONE);
    }

    // No weekday, hour, minute or AM/PM wheel is built: getDate() is always at midnight.
    public void setIsDayPicker(boolean show) {
    }

    public void setIsHour(boolean show) {
    }

    public void setIsminute(boolean show) {
    }

    public void setIsAmPm(boolean show) {
    }

    public void setMustBeOnFuture(boolean mustBeOnFuture) {
        this.mustBeOnFuture = mustBeOnFuture;
        updateYears();
        keepInRange();
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        updateYears();
        keepInRange();
    }

    public void setDefaultDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int firstYear = (Integer) yearWheel.adapter.getItem(0);
        yearWheel.setSelectedItemPosition(calendar.get(Calendar.YEAR) - firstYear);
        monthWheel.setSelectedItemPosition(calendar.get(Calendar.MONTH));
        dayWheel.updateAdapter(selectedYear(), months[monthWheel.getCurrentItemPosition()]);
        dayWheel.setDefaultSingleDay(calendar.get(Calendar.DAY_OF_MONTH));
        keepInRange();
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(selectedYear(), monthWheel.getCurrentItemPosition(), 1);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayWheel.getCurrentMinute(),
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar.getTime();
    }

    private int selectedYear() {
        return (Integer) yearWheel.adapter.getItem(yearWheel.getCurrentItemPosition());
    }

    /** Years from 1900, or this year when the date must be in the future, up to the max date's year. */
    private void updateYears() {
        Date keep = yearWheel.adapter == null ? null : getDate();
        Calendar calendar = Calendar.getInstance();
        int first = mustBeOnFuture ? calendar.get(Calendar.YEAR) : MIN_YEAR;
        int last = calendar.get(Calendar.YEAR) + YEARS_AHEAD;
        if (maxDate != null) {
            calendar.setTime(maxDate);
            last = calendar.get(Calendar.YEAR);
        }
        List<Integer> years = new ArrayList<>();
        for (int year = first; year <= Math.max(first, last); year++) years.add(year);
        if (yearWheel.adapter == null) {
            yearWheel.setAdapter(new WheelPicker.Adapter(years));
        } else {
            yearWheel.adapter.refresh(years);
            setDefaultDate(keep);
        }
    }

    private void wheelChanged() {
        dayWheel.updateAdapter(selectedYear(), months[monthWheel.getCurrentItemPosition()]);
        keepInRange();
    }

    private void keepInRange() {
        Date date = getDate();
        if (maxDate != null && date.after(maxDate)) {
            setDefaultDate(maxDate);
        } else if (mustBeOnFuture && date.before(startOfToday())) {
            setDefaultDate(new Date());
        }
    }

    private static Date startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** A wheel over a fixed list: month names or years. */
    private class ListWheel extends WheelPicker {
        WheelPicker.Adapter adapter;

        ListWheel(Context context) {
            super(context, null);
        }

        @Override
        public void setAdapter(WheelPicker.Adapter adapter) {
            this.adapter = adapter;
            super.setAdapter(adapter);
        }

        @Override
        protected void onItemSelected(int position, Object item) {
            wheelChanged();
        }

        @Override
        protected void onItemCurrentScroll(int position, Object item) {
        }

        @Override
        protected String getFormattedValue(Object value) {
            return String.valueOf(value);
        }

        @Override
        public int getDefaultItemPosition() {
            return 0;
        }
    }
}
