/*
 * Launches the app as a new user with a fresh server and checks that the first screen is the
 * onboarding language picker listing English. Its visible text and a saved picture path are
 * printed for a human to look at.
 */
package com.developer.odoc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.developer.odoc.signupFlow.UserOnBoardingFlowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The program's start (README): a new user's first screen, its text printed and its picture saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends TestApp.ServerTest {

    @Test
    public void aNewUserStartsAtTheLanguagePicker() throws Exception {
        Activity screen = TestApp.launch();
        String text = TestApp.visibleText(screen);
        // The picture needs the native graphics mode set on the class; the printout lists the
        // screen's class, its text lines and the saved file.
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + text
                + "Picture: " + TestApp.savePicture(screen, "start").getAbsolutePath());

        assertTrue(screen instanceof UserOnBoardingFlowActivity);
        assertTrue(text, text.contains("English"));
    }
}
