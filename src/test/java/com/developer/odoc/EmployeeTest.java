/*
 * Robolectric tests that sign in one employer number against the inherited test server, drive the
 * app's screens through the TestApp helpers, and check both what the screens show and what the
 * server stored. The private helpers build the shared starting points: the Bookings tab's fragment
 * view, the employee search reached through a doctor booking, and the one-click confirmation.
 * bookedFor then finishes a booking from a confirmation and returns the stored patient. The
 * booking field is state shared between them: employeeSearch and the one-click test set it, and
 * bookedFor checks that the flow returns to that same instance, so it must be set before bookedFor
 * runs.
 */
package com.developer.odoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.chatkit.activties.HolderMessagesActivity;
import com.developer.odoc.employee.ConfirmEmployeeActivity;
import com.developer.odoc.employee.CreateEmployeeActivity;
import com.developer.odoc.employee.SearchEmployeeActivity;
import com.developer.odoc.newflow.BookingFlowActivity;
import com.developer.odoc.newflow.FactoryVisitsActivity;
import com.developer.odoc.newflow.fragments.FactoryVisitsFragment;
import com.developer.odoc.newflow.repositories.BookingRepository;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The employer (role 7): bookings per employee, an employee's consultations, choosing and registering employees. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.Jobs.class)
public class EmployeeTest extends TestApp.ServerTest {
    /**
     * Every helper signs in with this number, and the server's bookings and sub-patients are
     * looked up under it.
     */
    private static final String EMPLOYER = "+94773333444";
    /**
     * bookedFor needs this set first, since it checks that the screen coming back after the
     * confirmation is this very instance.
     */
    private Activity booking;   // the booking flow that opened the employee search

    @Before
    public void setUp() throws Exception {
        // BookingRepository (a singleton kept across tests in one JVM) keeps the first token it was given.
        Field headers = BookingRepository.class.getDeclaredField("headers");
        // The field is read by reflection, so it has to be made accessible; removing only the
        // AUTHORIZATION entry lets the next sign-in supply its own token while the other headers
        // stay as they are.
        headers.setAccessible(true);
        ((Map<?, ?>) headers.get(BookingRepository.getInstance())).remove(Constants.AUTHORIZATION);
    }

    /** The employer's home, on the Bookings tab: the view of its FactoryVisitsFragment. */
    private View bookingsTab() throws Exception {
        TestApp.signIn(server, EMPLOYER);
        Activity screen = TestApp.launch();
        // Taps the bottom navigation item labelled with the bookings string.
        TestApp.click(screen.findViewById(R.id.bnv_menu), screen.getString(R.string.bookings));
        // Walks the attached fragments and returns the first FactoryVisitsFragment's view; the
        // tests then find the list and the search field inside it.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof FactoryVisitsFragment) return f.getView();
        }
        // Reached when no FactoryVisitsFragment is attached after the tab switch, which fails the
        // test with this message.
        throw new AssertionError("No bookings of employees");
    }

    /**
     * The signed-in employer taps Dr. Kamala Fernando's card and books the free video session: for a role-7 user the
     * booking flow fetches and caches the employer's sub-patients and opens the employee search.
     */
    private Activity employeeSearch() throws Exception {
        TestApp.signIn(server, EMPLOYER);
        // Bookings made from this search are with doctor 12, which is why bookedFor is given dr_12
        // in the search test.
        booking = BookingTest.tapDoctor(12);
        TestApp.click(booking.findViewById(R.id.btn_action));
        BookingTest.book(booking, 0);
        // The returned screen is where the tests pick an existing employee or add a new one.
        return TestApp.follow(SearchEmployeeActivity.class);
    }

    /**
     * Next on the confirmation: the booking flow comes back and confirms by itself after a second; the stored booking
     * is BOOKED with this doctor. The patient it is for.
     */
    private JsonObject bookedFor(Activity confirm, String doctor) {
        TestApp.click(confirm.findViewById(R.id.btn_next));
        // The confirmation must hand control back to the same booking flow that opened the search.
        assertSame(booking, TestApp.follow());
        // Advances the main looper's clock by one second so the delayed self-confirmation runs,
        // then idles to run whatever it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestApp.idle();
        // Passing true answers the permission request as granted, which the wait below depends on.
        BookingTest.answerPermissions(booking, true);
        // The booking is stored, then marked booked, on the server's answers to the permissions' go-ahead.
        TestApp.waitFor(() -> BookingTest.bookingsOf(server, EMPLOYER).stream().anyMatch(b -> b.has("statusType") && "BOOKED".equals(b.get("statusType").getAsString())));
        List<JsonObject> made = BookingTest.bookingsOf(server, EMPLOYER);
        // The last entry in the server's list is taken as the booking just made. Because an older
        // BOOKED booking under the same employer could already satisfy the wait, the two asserts
        // below check this last entry itself.
        JsonObject last = made.get(made.size() - 1);
        assertEquals("BOOKED", last.get("statusType").getAsString());
        assertEquals(doctor, last.get("consultantId").getAsString());
        // Callers read the name or the id from this object to tell which employee the booking is
        // for.
        return last.getAsJsonObject("patient");
    }

    /** The employer's start, then the confirmation as a new process opens it (no booking has set IS_PROFILE_CLICKED): Next. */
    private Activity oneClick() throws Exception {
        TestApp.signIn(server, EMPLOYER);
        Activity home = TestApp.launch();
        // The home's doctors come first, as a user sees them: the review then has the listed doctor at once (it
        // confirms by itself a second after it opens, whether or not the doctor's profile has come).
        RecyclerView doctors = HomeDoctorsTest.tab(home, 4).findViewById(R.id.rv_categories);
        // Waits until the adapter lists at least one doctor before the confirmation is opened.
        TestApp.waitFor(() -> doctors.getAdapter().getItemCount() > 0);
        // The flag is a static field, so it is cleared here in case an earlier test in the same
        // JVM left it set.
        Constants.IS_PROFILE_CLICKED = false;
        // Starts the confirmation straight from the home with no extras.
        home.startActivity(new Intent(home, ConfirmEmployeeActivity.class));
        TestApp.click(TestApp.follow().findViewById(R.id.btn_next));
        // The server's answer opens the booking of the doctor it found, or says there is none.
        TestApp.waitFor(() -> TestApp.follow() instanceof BookingFlowActivity || ShadowToast.showedToast("There's no doctor available"));
        // This is either a BookingFlowActivity or, when the toast was shown, the confirmation that
        // is still open; the tests tell the two apart with instanceof.
        return TestApp.follow();
    }

    /**
     * The visible row text, as TestApp joins it; each row ends in a newline, which the exact-match
     * asserts depend on.
     */
    private static String rows(RecyclerView list) {
        return TestApp.visibleText(list);
    }

    /**
     * Casts the view with that id to TextView, so the id must name a text view on this screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theBookingsTabShowsOneRowPerEmployeeFoundByNameOrId() throws Exception {
        View tab = bookingsTab();
        RecyclerView list = tab.findViewById(R.id.my_recycler_view);
        // The unfiltered list has two employees; contains is used because this assert does not fix
        // the order of the rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(rows(list), rows(list).contains("Nuwan Perera\nEmployee ID : EMP-1001\n"));

        SearchView search = tab.findViewById(R.id.search);
        // Passing false only sets the query without submitting it; idle lets the filtered list
        // redraw.
        search.setQuery("dilani", false);
        TestApp.idle();
        assertEquals("Dilani Silva\nEmployee ID : EMP-1002\n", rows(list));
        // The lower-case query still finds EMP-1001, so the filter matches ids regardless of case,
        // and not only names.
        search.setQuery("emp-1001", false);
        TestApp.idle();
        assertEquals("Nuwan Perera\nEmployee ID : EMP-1001\n", rows(list));

        // Tapping the one remaining row opens that employee's visits, with the id passed under
        // passId.
        DeliveryTest.tapRow(list, 0);
        Activity screen = TestApp.follow();
        assertTrue(screen instanceof FactoryVisitsActivity);
        assertEquals("EMP-1001", screen.getIntent().getStringExtra("passId"));
        assertEquals("Nuwan Perera", text(screen, R.id.customerName));
    }

    @Test
    public void anEmployeesConsultationsOpenThePrescriptionAndTheChat() throws Exception {
        RecyclerView bookings = bookingsTab().findViewById(R.id.my_recycler_view);
        DeliveryTest.tapRow(bookings, 0);
        Activity screen = TestApp.follow();
        RecyclerView consultations = screen.findViewById(R.id.activity_factory_visits_recycler_view);
        assertEquals(2, consultations.getAdapter().getItemCount());
        // Row 0 is the completed consultation; row 1 has no prescription, so its download button
        // is hidden.
        View ended = consultations.getLayoutManager().findViewByPosition(0);
        String shown = TestApp.visibleText(ended);
        assertTrue(shown, shown.contains("Dr Nimal Silva") && shown.contains("Consultation Completed") && shown.contains("December 10, 2026"));
        assertEquals(View.GONE, consultations.getLayoutManager().findViewByPosition(1).findViewById(R.id.download_prescription_btn).getVisibility());

        Uri pdf = Uri.parse("https://api.example/files/v1/prescriptions/C311.pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.pdf";
        viewer.activityInfo.name = "org.example.pdf.Viewer";
        // The resolver is registered for this exact action, data and type, so the download's view
        // intent has something to resolve to.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(pdf, "application/pdf"), viewer);
        TestApp.click(ended.findViewById(R.id.download_prescription_btn));
        // getNextStartedActivity removes the intent it returns, so each check consumes one started
        // activity.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser carries the original view intent in EXTRA_INTENT, and its data is the
        // prescription's address.
        assertEquals(pdf, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        TestApp.click(ended.findViewById(R.id.open_chat_btn));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HolderMessagesActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void anEmployeeFoundInTheSearchIsConfirmedWithTheEmployerAgreementAndBookedFor() throws Exception {
        Activity screen = employeeSearch();
        RecyclerView employees = screen.findViewById(R.id.activity_employee_phase2_recycler_view);
        // The employer has three cached sub-patients, and the id query narrows them to one.
        assertEquals(3, employees.getAdapter().getItemCount());
        ((SearchView) screen.findViewById(R.id.search)).setQuery("EMP-1003", false);
        TestApp.idle();
        assertEquals(1, employees.getAdapter().getItemCount());

        DeliveryTest.tapRow(employees, 0);
        screen = TestApp.follow();
        assertTrue(screen instanceof ConfirmEmployeeActivity);
        assertEquals("Full name: Ruwan Fernando", text(screen, R.id.tv_empName));
        assertEquals("Employee ID: EMP-1003", text(screen, R.id.tv_empID));
        assertTrue(text(screen, R.id.employee_agreement).length() > 0);
        // The patient stored on the booking is the employee chosen on the confirmation.
        assertEquals("Ruwan Fernando", bookedFor(screen, "dr_12").get("name").getAsString());

        // The employee's consultations list it, the room in the employee's name.
        assertEquals(HolderMessagesActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());
        // Signs in and launches the home again, then looks for the new booking under that
        // employee.
        View tab = bookingsTab();
        ((SearchView) tab.findViewById(R.id.search)).setQuery("EMP-1003", false);
        TestApp.idle();
        DeliveryTest.tapRow(tab.findViewById(R.id.my_recycler_view), 0);
        RecyclerView consultations = TestApp.follow().findViewById(R.id.activity_factory_visits_recycler_view);
        assertEquals(1, consultations.getAdapter().getItemCount());
        assertTrue(TestApp.visibleText(consultations).contains("Dr Kamala Fernando"));
        List<JsonObject> rooms = server.getRooms();
        // The chat room created last on the server carries the employee's name as patient_name.
        assertEquals("Ruwan Fernando", rooms.get(rooms.size() - 1).get("patient_name").getAsString());
    }

    @Test
    public void theOneClickConsultationBooksTheFastestDoctorsSessionForTheChosenEmployee() throws Exception {
        booking = oneClick();
        // The one-click answer chose doctor 14, which matches the dr_14 expected from bookedFor
        // below.
        assertEquals(14, booking.getIntent().getIntExtra("doctorId", 0));
        BookingTest.addKoko(booking, EMPLOYER);
        // The server's paid flag is set before booking, which employeeSearch's free session does
        // not do.
        server.setPaid(true);
        BookingTest.book(booking, 0);
        Activity search = TestApp.follow(SearchEmployeeActivity.class);
        DeliveryTest.tapRow(search.findViewById(R.id.activity_employee_phase2_recycler_view), 0);
        // The first row of the search is sub-patient sp_601, and the stored booking's patient id
        // confirms it.
        assertEquals("sp_601", bookedFor(TestApp.follow(), "dr_14").get("id").getAsString());
    }

    @Test
    public void theOneClickConsultationSaysSoWhenNoDoctorIsFree() throws Exception {
        // With these four sessions full, the one-click lookup has nothing to offer and the server
        // answers that no doctor is available.
        for (String session : new String[]{"s1101", "s1102", "s1201", "s1401"}) server.fillSession(session);
        // The confirmation stays on top because no booking flow was started.
        assertTrue(oneClick() instanceof ConfirmEmployeeActivity);
        assertEquals("There's no doctor available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewEmployeeIsRegisteredFromTheSearchAndCorrectedFromTheHelpMenu() throws Exception {
        Activity screen = employeeSearch();
        TestApp.click(screen.findViewById(R.id.btn_add));
        screen = TestApp.follow();
        assertTrue(screen instanceof CreateEmployeeActivity);
        TestApp.type(screen, R.id.input_employee_first_name, "Saman");
        TestApp.type(screen, R.id.input_employee_last_name, "Kumara");
        // Pressing Next with no employee id shows the id warning, and nothing is stored: the
        // server still holds three sub-patients.
        TestApp.click(screen.findViewById(R.id.btn_next));
        assertEquals(screen.getString(R.string.employee_id_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.getSubPatients(EMPLOYER).size());

        TestApp.type(screen, R.id.input_employee_id, "EMP-1004");
        TestApp.click(screen.findViewById(R.id.btn_next));
        screen = TestApp.follow(ConfirmEmployeeActivity.class);
        assertTrue(screen instanceof ConfirmEmployeeActivity);
        assertEquals("Full name: Saman Kumara", text(screen, R.id.tv_empName));
        List<JsonObject> stored = server.getSubPatients(EMPLOYER);
        // The new employee is added as the fourth, with the id under identityNumber.number.
        assertEquals(4, stored.size());
        assertEquals("EMP-1004", stored.get(3).getAsJsonObject("identityNumber").get("number").getAsString());

        // The incorrect link opens a help menu; its update item opens the form again, already
        // holding the stored id.
        TestApp.click(screen.findViewById(R.id.tv_incorrect));
        screen = TestApp.follow();
        TestApp.click(screen.getWindow().getDecorView(), "Update an employee's details");
        screen = TestApp.follow();
        assertEquals("EMP-1004", text(screen, R.id.input_employee_id));
        TestApp.type(screen, R.id.input_employee_first_name, "Samantha");
        TestApp.type(screen, R.id.input_employee_last_name, "Kumara");
        TestApp.click(screen.findViewById(R.id.btn_next));
        // In update mode the app sends the update alone, whose answer opens the confirmation.
        TestApp.waitFor(() -> server.getSubPatients(EMPLOYER).get(3).get("name").getAsString().equals("Samantha Kumara"));
        assertTrue(TestApp.follow(ConfirmEmployeeActivity.class) instanceof ConfirmEmployeeActivity);
        stored = server.getSubPatients(EMPLOYER);
        // There are still four entries, so the update changed the fourth one in place instead of
        // adding another.
        assertEquals(4, stored.size());
        assertEquals("Samantha Kumara", stored.get(3).get("name").getAsString());
    }
}
