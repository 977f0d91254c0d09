package com.github.florent37.singledateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A wheel picker for the day of the month.
 */
public class WheelSingleDayPicker extends WheelPicker {

    public static final int MIN_SINGLEDAY = 0;
    public static final int MAX_SINGLEDAY = 30;
    public static final int STEP_SINGLEDAY_DEFAULT = 1;

    private int defaultSingleDay;
    private int lastScrollPosition;
    private int stepSingleDay = STEP_SINGLEDAY_DEFAULT;
    private OnSingleDaySelectedListener onSingleDaySelectedListener;
    private WheelPicker.Adapter adapter;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public WheelSingleDayPicker(Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public WheelSingleDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAdapter();
    }

    /**
     * Fills the wheel with days 1 to the length of the current month, then selects today.
     */
    private void initAdapter() {
        List<String> list = new ArrayList<>();
        Calendar instance = Calendar.getInstance();
        int count = instance.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= count; i++) {
            list.add(String.valueOf(i));
        }

        adapter = new WheelPicker.Adapter(list);
        setAdapter(adapter);

        defaultSingleDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        updateDefaultSingleDay();
    }

    /**
     * Rebuilds the day list for the given year and month name and re-selects the day reported by
     * getCurrentMinute. If that day is no longer in the list, findIndexOfSingleDay falls back to
     * the first entry.
     */
    public void updateAdapter(int year, String month){
        List<String> list = new ArrayList<>();
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.DAY_OF_MONTH, 1);
        instance.set(Calendar.YEAR, year);
        instance.set(Calendar.MONTH, getMonthNumber(month));

        int count = instance.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= count; i++) {
            list.add(String.valueOf(i));
        }

        adapter.refresh(list);
        setDefaultSingleDay(getCurrentMinute());
    }

    /**
     * Parses a short month name in the default locale. For example, "Mar" gives 2, zero-based as
     * in Calendar.MONTH. Unparseable input gives 0.
     */
    private int getMonthNumber(String month){
        Calendar instance = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM");
        try {
            Date d = sdf.parse(month);
            instance.setTime(d);
        } catch (ParseException e) {
            return 0;
        }

        return instance.get(Calendar.MONTH);
    }

    /**
     * Set the SingleDay selected Listener
     *
     * @param onSingleDaySelectedListener the new listener
     */
    public void setOnSingleDaySelectedListener(OnSingleDaySelectedListener onSingleDaySelectedListener) {
        this.onSingleDaySelectedListener = onSingleDaySelectedListener;
    }

    @Override
    protected void onItemSelected(int position, Object item) {
        if (onSingleDaySelectedListener != null) {
            onSingleDaySelectedListener.onSingleDaySelected(this, position, convertItemToSingleDay(item));
        }
    }

    @Override
    protected void onItemCurrentScroll(int position, Object item) {
        if (lastScrollPosition != position) {
            lastScrollPosition = position;
        }
    }

    /**
     * Returns 0, the first position, when the day is not in the list. Every item must be numeric
     * text, or Integer.valueOf throws.
     */
    private int findIndexOfSingleDay(int singleDay) {
        int result = 0;

        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (singleDay == Integer.valueOf(adapter.getItemText(i))) {
                result = i;
                break;
            }
        }

        return result;
    }

    @Override
    protected String getFormattedValue(Object value) {
        // A Date shows its day of month; any other value shows as its string form.
        Object singleDay = value;
        if (value instanceof Date) {
            Calendar instance = Calendar.getInstance();
            instance.setTime((Date) value);
            singleDay = instance.get(Calendar.DAY_OF_MONTH);
        }
        return String.valueOf(singleDay);
    }

    private void updateDefaultSingleDay() {
        setSelectedItemPosition(findIndexOfSingleDay(defaultSingleDay));
    }

    /**
     * Set the Default SingleDay showed
     *
     * @param defaultSingleDay the default value
     */
    public void setDefaultSingleDay(int defaultSingleDay) {
        this.defaultSingleDay = defaultSingleDay;
        updateDefaultSingleDay();
    }

    @Override
    public int getDefaultItemPosition() {
        return findIndexOfSingleDay(defaultSingleDay);
    }

    /**
     * Throws NumberFormatException when the item is not a whole number.
     */
    private int convertItemToSingleDay(Object item) {
        String s = String.valueOf(item);
        return Integer.valueOf(s);
    }

    public int getCurrentMinute(){
        // Returns the day number of the selected item, not a minute.
        Object item = adapter.getItem(getCurrentItemPosition());
        int curSingleDay = convertItemToSingleDay(item);
        return curSingleDay;
    }

    public interface OnSingleDaySelectedListener {
        void onSingleDaySelected(WheelSingleDayPicker picker, int position, int name);

        void onSingleDayScrolledNewHour(WheelSingleDayPicker picker);

        void onSingleDayCurrentScrolled(WheelSingleDayPicker picker, int position, int name);
    }

}
