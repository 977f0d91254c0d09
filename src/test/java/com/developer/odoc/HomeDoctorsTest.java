package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.newflow.BookingFlowActivity;
import com.developer.odoc.newflow.fragments.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import life.odoc.stubserver.StubServer;

/** The home tabs and their doctor lists: categories per platform, search, ads, the tabs' flags, deep links. */
@RunWith(RobolectricTestRunner.class)
public class HomeDoctorsTest {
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

    @Test
    public void theVideoTabListsItsDoctorsByCategoryWithWaitAndPriceAndACardOpensTheProfile() throws Exception {
        Activity screen = home();
        View tab = tab(screen, 1);
        String text = listText(tab);

        assertTrue(text, text.contains("General Practitioners") && text.contains("Dr. Nimal Silva"));
        assertTrue(text, text.contains("Children's Health") && text.contains("Dr. Kamala Fernando"));
        assertFalse(text, text.contains("Ravi Kumar") || text.contains("Sunil Jayasinghe"));
        assertTrue(text, text.contains("LKR 1,500 upwards"));

        TestApp.click(card(tab, "Dr. Nimal Silva"));
        screen = TestApp.follow();
        assertTrue(screen instanceof BookingFlowActivity);
        assertEquals(11, screen.getIntent().getIntExtra("doctorId", 0));
        assertTrue(screen.getIntent().getBooleanExtra("doctorProfile", false));
    }

    // --- helpers ---

    private Activity home() throws Exception {
        TestApp.signIn(server, ANN);
        Activity screen = TestApp.launch();
        TestApp.idle();
        return screen;
    }

    /** The view of the home tab showing exactly these platforms. */
    private static View tab(Activity screen, int... platforms) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && Arrays.equals(((HomeFragment) f).platformsArray, platforms)) return f.getView();
        }
        throw new AssertionError("No tab of " + Arrays.toString(platforms));
    }

    /** The text of every row of the tab's list, scrolled through from the top, one view per line. */
    private static String listText(View tab) {
        RecyclerView list = tab.findViewById(R.id.rv_categories);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            TestApp.idle();
            text.append(TestApp.visibleText(list.getLayoutManager().findViewByPosition(i)));
        }
        list.scrollToPosition(0);
        TestApp.idle();
        return text.toString();
    }

    /** The doctor card whose name line starts with this text (the list scrolled to it). */
    private static View card(View tab, String name) {
        RecyclerView list = tab.findViewById(R.id.rv_categories);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            TestApp.idle();
            View view = startingWith(list.getLayoutManager().findViewByPosition(i), name);
            if (view != null) {
                while (!view.isClickable()) view = (View) view.getParent();
                return view;
            }
        }
        throw new AssertionError("No card of " + name);
    }

    private static View startingWith(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = startingWith(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
