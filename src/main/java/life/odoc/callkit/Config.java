/*
 * Relative server paths; '#' in ROOM_URL is replaced by a caller segment.
 */
package life.odoc.callkit;

public class Config {

    public static final String CALL_EVENT_URL = "api/v1/callevents";
    public static final String ROOM_URL = "api/v1/#/twilio/token";
}
