package com.developer.odoc.newflow.utility;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * A text watcher that detects when the user has been inactive typing for a
 * specified amount of time.
 * 
 * This implementation performs the check with delayed posts to a Handler on
 * the main thread.
 * 
 */
public class DelayedTriggeredTextWatcher implements TextWatcher {
	
	/**
	 *<p/> 
	 * Interface for objects that listen for new text.
	 */
	public interface TextListener {
		void onNewText(CharSequence s);
	}

	private static final String TAG = "DelayedTriggeredTextWatcher";
	private final TextListener listener;
	private final int delayMs;
	private final Handler handler;
	/**
	 * Time of the latest edit. Every posted check compares against it, so only the check from the
	 * last edit in a burst can fire.
	 */
	private long lastEdit;

	/**
	 * Create a DelayedTriggeredTextWatcher that calls the listener's
	 * {@linkplain TextListener#onNewText(CharSequence)} method after the text
	 * has stopped editing for delayMs milliseconds.
	 * 
	 * @param delayMs
	 *            The number of milliseconds to wait after text editing has
	 *            stopped before calling the listener with the given text.
	 * @param listener
	 *            The listener to be notified when text has stopped changing.
	 */
	public DelayedTriggeredTextWatcher(int delayMs, TextListener listener) {
		this.listener = listener;
		this.delayMs = delayMs;
		// Bound to the main looper, so the listener always runs on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		lastEdit = getCurrentTimeMillis();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit posts its own check. With delayMs 500 and edits at 0 and 300 ms, the checks
		// run at 560 and 860. At 560 only 260 ms have passed, so nothing happens. At 860, 560 ms
		// have passed, so the listener fires once.
		lastEdit = getCurrentTimeMillis();
		// the check runs 60 ms after the delay has passed
		handler.postDelayed(() -> {
            if (getCurrentTimeMillis() - lastEdit >= delayMs) {
                // Passes the live Editable, so the listener sees the text as it is when the check
                // runs.
                listener.onNewText(s);
            }
        }, delayMs + 60);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Do nothing
	}
	
	private long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}
}
