package com.developer.odoc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.developer.odoc.signupFlow.UserOnBoardingFlowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import life.odoc.stubserver.StubServer;

/** The program's start (README): a new user's first screen, its text printed and its picture saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aNewUserStartsAtTheLanguagePicker() throws Exception {
        Activity screen = TestApp.launch();
        String text = TestApp.visibleText(screen);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + text
                + "Picture: " + TestApp.savePicture(screen, "start").getAbsolutePath());

        assertTrue(screen instanceof UserOnBoardingFlowActivity);
        assertTrue(text, text.contains("English"));
    }
}
