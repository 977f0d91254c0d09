// Stand-in for Twilio Video's TwilioException (com.twilio:video-android): why a room could not be joined or
// was left.
package com.twilio.video;

public class TwilioException extends Exception {
    public TwilioException(String message) {
        super(message);
    }
}
