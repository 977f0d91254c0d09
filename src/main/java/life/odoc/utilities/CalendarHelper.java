/*
 * Adds appointment events, with an optional reminder, to the device calendar through the calendar
 * content provider, and checks whether such an event exists in a time range. pushEventToCalender
 * first looks for a calendar whose display name is the fixed appointments name. If none is found,
 * it inserts a local calendar as a sync adapter and looks again. The id it finds is kept in the
 * static calender_id, and the event insert reads that field directly. Callers need calendar read
 * and write permission granted, because no permission check is made here.
 */
package life.odoc.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

import life.odoc.logger.Log;

public class CalendarHelper
{
    private static final String TAG = "CalendarHelper";
    private static final String ACCOUNT_NAME_VALUE = "Clinix";
    private static final String CALENDAR_DISPLAY_NAME_VALUE = "Appointments";
    private static final String CALENDER_TITLE = "Clinix Consultation";
    private static final String CALENDER_DESCRIPTION = "You have been scheduled for an appointment via Clinix. This will remind you 1/2 hour before the appointment";

    private static final int VERSION_CONSTANT_14 = 14;
    private static final int VERSION_CONSTANT_7 = 7;
    private static final String ACCOUNT_NAME = "account_name";
    private static final String CALENDER_URI = "content://com.android.calendar/calendars";
    private static final String CALENDER_URI_OLD = "content://calendar/calendars";
    private static final String CALENDER_EVENTS_URI = "content://com.android.calendar/events";
    private static final String REMINDERS_URL = "content://com.android.calendar/reminders";
    private static final String CALENDAR_DISPLAY_NAME = "displayName";
    private static final String CONTENT_VALUE_CALENDER_ID = "calendar_id";
    private static final String CONTENT_VALUE_TITLE = "title";
    private static final String CONTENT_VALUE_DESCRIPTION = "description";
    private static final String CONTENT_VALUE_START = "dtstart";
    private static final String CONTENT_VALUE_END = "dtend";
    private static final String CONTENT_VALUE_HAS_ALARM = "hasAlarm";
    private static final String CONTENT_VALUE_TIME_ZONE = "eventTimezone";
    private static final String CONTENT_VALUE_EVENT_ID = "event_id";
    private static final String CONTENT_VALUE_METHOD = "method";
    private static final String CONTENT_VALUE_MINUTES = "minutes";

    /**
     * Thirty minutes in milliseconds: 30 × 60000 = 1800000.
     */
    public static final long ALERT_TIME = 30*60000;

    private static final CalendarHelper instance = new CalendarHelper();
    /**
     * -1 means no matching calendar has been found yet. The field is static and is assigned only
     * on a match, so once set it keeps its value across later lookups.
     */
    private static int calender_id = -1;

    public static CalendarHelper getInstance() {
        return instance;
    }

    private void createCalender(Activity parent) {
        Uri calenderUri = CalendarContract.Calendars.CONTENT_URI;

        ContentValues cv = new ContentValues();
        cv.put(ACCOUNT_NAME, ACCOUNT_NAME_VALUE);
        cv.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL");
        cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,CALENDAR_DISPLAY_NAME_VALUE);
        cv.put(CalendarContract.Calendars.CALENDAR_COLOR, (int) Color.BLUE);
        cv.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,CalendarContract.Calendars.CAL_ACCESS_OWNER);
        cv.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME_VALUE);
        cv.put(CalendarContract.Calendars.VISIBLE, 1);
        cv.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        Uri.Builder builder = calenderUri.buildUpon();
        builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER,"true");
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME,ACCOUNT_NAME);
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,"LOCAL");
        Uri calendarUri =  builder.build();
        parent.getApplicationContext().getContentResolver().insert(calendarUri, cv);

        // Its return value is ignored, because the call is needed only to store the new calendar's
        // id in calender_id.
        getCalenderId(parent);
    }

    @SuppressLint("MissingPermission")
    private int getCalenderId(Activity parent) {
        Uri calendarContentUri = Uri.parse(CALENDER_URI);
        Cursor query = parent.getApplicationContext().getContentResolver().query(calendarContentUri, new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME}, null, null, null);

        if (query.getCount() > 0) {
            query.moveToFirst();

            for (int i = 0; i < query.getCount(); i++) {
                String displayName = query.getString(1);
                if (displayName.equals(CALENDAR_DISPLAY_NAME_VALUE)) {
                    calender_id = query.getInt(0);
                    break;
                }
                // The cursor advances only after a non-matching row, so a match leaves it on the
                // row that was read.
                query.moveToNext();
            }
        }

        query.close();
        return calender_id;
    }

    @SuppressLint("MissingPermission")
    public void pushEventToCalender(Activity parent, long startTime, long endTime, int methodCall, boolean hasAlarm){
        if (getCalenderId(parent) == -1){
            createCalender(parent);
        }

        ContentValues values = new ContentValues();
        values.put(CONTENT_VALUE_CALENDER_ID, calender_id);
        values.put(CONTENT_VALUE_TITLE, CALENDER_TITLE);
        values.put(CONTENT_VALUE_DESCRIPTION, CALENDER_DESCRIPTION);
        values.put(CONTENT_VALUE_START, startTime);
        values.put(CONTENT_VALUE_END, endTime);
        values.put(CONTENT_VALUE_HAS_ALARM, hasAlarm ? 1 : 0);
        // The provider rejects event inserts that lack an event time zone, so the device default
        // is supplied.
        values.put(CONTENT_VALUE_TIME_ZONE, TimeZone.getDefault().getID());

        Uri eventCreationResponseUri = parent.getApplicationContext().getContentResolver().insert(Uri.parse(CALENDER_EVENTS_URI), values);
        // The returned URI ends in the new row id, so ".../events/42" yields 42. The reminder rows
        // below must reference that id.
        long newlyCreatedEventId = Long.parseLong(eventCreationResponseUri.getLastPathSegment());
        Log.debug(TAG,String.valueOf(newlyCreatedEventId));

        // With hasAlarm false, the event is saved with its alarm flag at 0 and no reminder row.
        if (hasAlarm) {
            ContentValues reminders = new ContentValues();
            reminders.put(CONTENT_VALUE_EVENT_ID, newlyCreatedEventId);
            reminders.put(CONTENT_VALUE_MINUTES, methodCall);
            reminders.put(CONTENT_VALUE_METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri result = parent.getApplicationContext().getContentResolver().insert(Uri.parse(REMINDERS_URL), reminders);
            Log.debug(TAG,result.toString());

        }
    }

    @SuppressLint("MissingPermission")
    public boolean isEventInCalendar(Context c, long start, long end) {
        boolean rv = false;

        String[] projection = new String[]{
                CalendarContract.Instances.DTSTART,
                CalendarContract.Instances.DTEND,
                CalendarContract.Instances.TITLE,
        };
        // searches instances in the given time range whose text matches the event title
        Cursor cursor = CalendarContract.Instances.query(c.getContentResolver(), projection, start, end, CALENDER_TITLE);
        if (cursor != null && cursor.getCount() > 0) {
            rv =  true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return rv;
    }

}
