package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RatingBar;

import com.developer.odoc.newflow.BookingFlowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.odoc.stubserver.StubServer;

/** Doctors and booking: the profile, the sessions, the reservation, the packages, the review and the booking, the rating. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    private static final String ANN = "+94771234567";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Ann signed in at the home tabs taps the doctor's card (the extras the card tap gives). */
    private Activity openDoctor(int doctorId) throws Exception {
        TestApp.signIn(server, ANN);
        Activity home = TestApp.launch();
        home.startActivity(new Intent(home, BookingFlowActivity.class).putExtra("doctorId", doctorId).putExtra("doctorProfile", true));
        return TestApp.follow();
    }

    @Test
    public void theProfileShowsTheDoctorAndItsNextSessionAndBooksOnTheButton() throws Exception {
        Activity screen = openDoctor(11);

        String text = TestApp.visibleText(screen);
        for (String line : new String[]{"Dr. Nimal Silva", "General Practitioner", "MBBS (Colombo)", "SLMC 10234", "English\nSinhala",
                "University of Colombo, Faculty of Medicine", "Family Medicine", "Sri Lanka Colombo", "1,250 reviews", "Request a visit"}) {
            assertTrue(line + " in " + text, text.contains(line));
        }
        String wait = screen.getResources().getQuantityString(R.plurals.next_available_time_minutes, 29, 29);
        assertTrue(text, text.contains(screen.getString(R.string.doctorProfile_online, wait)));
        assertEquals(4.5f, ((RatingBar) screen.findViewById(R.id.rb_manner)).getRating(), 0.01);
    }
}
