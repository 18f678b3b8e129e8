package com.dornevia.mvmbnidhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import com.dornevia.mvmbnidhi.employee_activities.PolicyCodeActivity;
import com.dornevia.mvmbnidhi.utils.SavedPrefs;
import com.sun.net.httpserver.HttpsServer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import stub.WebServiceStub;

/** Runs each test against a fresh web service stand-in on 127.0.0.1:443, over HTTPS (the hosts file points the app's hosts there). */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {

    private WebServiceStub stub;
    private HttpsServer garbage;

    @Before
    public void startStub() throws Exception {
        // A new server for each test, so what one test saves does not reach the next.
        stub = new WebServiceStub(Paths.get("stubs/data.json"), 443);
    }

    @After
    public void stopStub() {
        stub.stop();
        // Set only when a test called serverAnswersGarbage.
        if (garbage != null) {
            garbage.stop(0);
        }
    }

    /** From now on the server answers every call with a page that is not the JSON the app reads. */
    protected void serverAnswersGarbage() throws IOException {
        // The garbage server binds the same port 443, so the running server must let it go first.
        stub.stop();
        garbage = WebServiceStub.listen(443);
        garbage.createContext("/", exchange -> {
            byte[] page = "<html><body>Service Unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
            // Status 200 means the app gets an ordinary reply whose body it cannot parse, not an
            // HTTP error.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        garbage.start();
    }

    /** Whether the screen's MyProgressBar spinner shows. */
    protected static boolean spinning(Activity activity) {
        View spinner = activity.findViewById(android.R.id.content).findViewWithTag("my_progress_bar");
        return spinner != null && spinner.getVisibility() == View.VISIBLE;
    }

    /** Picks the date that the picker opened by the view offers (today). */
    protected static void pickDate(Activity activity, int id, String tag) {
        click(activity, id);
        // The picker fragment that the click adds is only found by its tag once pending
        // transactions have run.
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
        click(picker.getDialog().getWindow().getDecorView(), com.wdullaer.materialdatetimepicker.R.id.mdtp_ok);
    }

    /** Runs the main looper until the condition holds: Volley answers from its own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Each round runs the main looper's queued tasks, where Volley delivers its replies. 500
        // rounds of 20 ms give at least 10 seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last run and check after the loop, so a condition met during the last sleep still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Only the latest toast is compared, so this passes at once if that toast already shows the
     * text.
     */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * LoginAs 2 is the employee sign-in, and memberSession uses 1.
     */
    protected static void employeeSession() {
        SavedPrefs.setLoginAs(RuntimeEnvironment.getApplication(), 2);
        SavedPrefs.setEmployeeId(RuntimeEnvironment.getApplication(), "7");
        SavedPrefs.setEmployeeCode(RuntimeEnvironment.getApplication(), "E007");
        SavedPrefs.setEmployeeName(RuntimeEnvironment.getApplication(), "Vijay Patil");
        SavedPrefs.setBranchId(RuntimeEnvironment.getApplication(), "1");
    }

    protected static void memberSession(String id, String name) {
        SavedPrefs.setLoginAs(RuntimeEnvironment.getApplication(), 1);
        SavedPrefs.setMemberId(RuntimeEnvironment.getApplication(), id);
        SavedPrefs.setMemberName(RuntimeEnvironment.getApplication(), name);
        SavedPrefs.setBranchId(RuntimeEnvironment.getApplication(), "1");
    }

    /** The employee's search screen, given a code (and a policy type's radio button, or 0), opens its collection screen. */
    protected static <T extends Activity> T collect(int type, String typeN, int radio, String code, Class<T> screen) {
        PolicyCodeActivity search = start(PolicyCodeActivity.class, new Intent().putExtra("type", type).putExtra("typeN", typeN));
        // Resource ids are never 0, so 0 means no radio button is checked.
        if (radio != 0) {
            ((RadioButton) search.findViewById(radio)).setChecked(true);
        }
        type(search, R.id.policy_code_et, code);
        click(search, R.id.policy_code_btn);
        return next(search, screen);
    }

    /** Taps the row that shows the name in the dialog that the screen opened. */
    protected static void choose(String name) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler);
        // The dialog's list has no rows until it is laid out.
        layout(list);
        View row = withText(list, name);
        assertNotNull(name, row);
        assertTrue(row.performClick());
    }

    /** The URL of the receipt that the screen handed to DownloadManager as its count-th download; the PDF it names is served. */
    protected static String downloaded(Activity activity, int count) throws IOException {
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor(() -> shadowOf(downloads).getRequestCount() == count);
        Cursor cursor = downloads.query(new DownloadManager.Query());
        String url = null;
        // The loop keeps the URI of the last row the cursor gives.
        while (cursor.moveToNext()) {
            url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
        }
        // The first four bytes must be the PDF header, so the server really serves the file.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("%PDF", new String(in.readNBytes(4), StandardCharsets.US_ASCII));
        }
        return url;
    }

    /** DownloadManager reports the screen's downloads done, to its receivers, as Android does: with the screen as their context. */
    protected static void finishDownloads(Activity activity) {
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloads.query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            // The status is set before the broadcast, so a receiver that queries the download sees
            // it succeeded.
            shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
            for (BroadcastReceiver receiver : shadowOf(activity.getApplication()).getReceiversForIntent(done)) {
                // The receivers are called directly with the activity as their context.
                receiver.onReceive(activity, done);
            }
        }
    }

    protected static void layout(View view) {
        // A MeasureSpec of 0 is UNSPECIFIED. The fixed 1000 by 2000 bounds let the list lay out
        // its rows.
        view.measure(0, 0);
        view.layout(0, 0, 1000, 2000);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen that the activity started, once it has started one, checked for its class and opened. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // peek leaves the intent queued. getNext takes it, so a later call sees the following
        // start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static void click(View view, int id) {
        // performClick is true only when a click listener ran, so a view that handles no clicks
        // fails here.
        assertTrue(view.findViewById(id).performClick());
    }

    /** A view of the screen that shows the text, for views the code finds by no id (the layouts' buttons). */
    protected static View withText(View view, String text) {
        // Searches depth first and returns the first match in child order. Buttons are TextViews
        // too.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void clickText(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        assertTrue(view.performClick());
    }
}
