/*
 * Robolectric tests of DD / RD collection by an employee, driven through helpers of StubTestBase.
 * Each test signs in as an employee, opens a policy's collection screen, enters an installment
 * count and shows the details. It then exercises one pay mode: cash with a receipt download and a
 * return home, bank with its required fields, or a savings account checked against its balance.
 * The last test checks that a second save of the same installment is refused.
 */
package com.dornevia.mvmbnidhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dornevia.mvmbnidhi.employee_activities.DD_RD_Collection;
import com.dornevia.mvmbnidhi.employee_activities.Main2Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Installments of a DD / RD policy collected through each pay mode, and their receipt. */
public class CollectionTest extends StubTestBase {

    @Before
    public void signIn() {
        employeeSession();
        // The read-storage permission is granted before each test, because the save paths go on to
        // download the receipt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private DD_RD_Collection policy(String code) {
        DD_RD_Collection screen = collect(0, "policy", R.id.policy_code_all, code, DD_RD_Collection.class);
        // Returns only once the screen's progress view is gone, so each test starts on a policy
        // that has finished loading.
        waitFor(() -> screen.findViewById(R.id.drc_progress).getVisibility() == View.GONE);
        return screen;
    }

    private void showDetails(DD_RD_Collection screen, String installments) {
        // The details block is hidden first, so the wait below succeeds only when this click shows
        // it again. Without this, a second call on the same screen would pass at once on the
        // earlier display.
        screen.findViewById(R.id.drc_lower_ll).setVisibility(View.GONE);
        type(screen, R.id.drc_noi, installments);
        click(screen, R.id.drc_show_details_btn);
        waitFor(() -> screen.findViewById(R.id.drc_lower_ll).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cashCollectionShowsDetailsSavesAndDownloadsTheReceipt() throws Exception {
        DD_RD_Collection screen = policy("RD1001");
        // Show details with no installment count is refused with a toast.
        click(screen, R.id.drc_show_details_btn);
        assertEquals("Enter No. of Installment.", toast());

        showDetails(screen, "2");
        // For two installments the stub gives a late fee of 25.0 inside a payable amount of
        // 1025.0.
        assertEquals("\u20b9 25.0", text(screen, R.id.drc_lf));
        assertEquals("\u20b9 1025.0", text(screen, R.id.drc_pa));
        assertEquals("01-May-2025", text(screen, R.id.drc_id));
        assertEquals("01-Jul-2025", text(screen, R.id.drc_nid));
        assertEquals("01-Apr-2025", text(screen, R.id.drc_lid));
        assertEquals("3", text(screen, R.id.drc_si));
        assertEquals("21", text(screen, R.id.drc_ri));
        assertEquals("CASH", text(screen, R.id.drc_pm));
        // After the details are shown, clearing the count must still block Save with the same
        // toast.
        type(screen, R.id.drc_noi, "");
        clickText(screen, "Save");
        assertEquals("Enter No. of Installment.", toast());

        type(screen, R.id.drc_noi, "2");
        clickText(screen, "Save");
        waitForToast("File Download Start Automatically");
        // The receipt of this save is the first download expected.
        assertEquals("https://collections.example/TempPdf/Receipt_1001.pdf", downloaded(screen, 1));

        showDetails(screen, "1");
        // Submitted installments go from 3 to 5 after saving 2, so the save shows in the next
        // details fetch.
        assertEquals("5", text(screen, R.id.drc_si));

        // Finishing the downloads opens the receipt with an ACTION_VIEW intent on a content URI.
        // Resuming the screen afterwards sends it to the employee home.
        finishDownloads(screen);
        assertEquals("Opening File", toast());
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.dornevia.mvmbnidhi.provider/downloads/BankFile.pdf", open.getData().toString());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        assertEquals(Main2Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bankNeedsItsFieldsThenSaves() throws Exception {
        DD_RD_Collection screen = policy("DD2001");
        showDetails(screen, "3");
        // Choosing BANK reveals the bank block. Save is then refused until the reference number,
        // reference date, bank and payment type are all set.
        click(screen, R.id.drc_pm);
        choose("BANK");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.drc_bank).getVisibility());
        assertEquals("BANK", text(screen, R.id.drc_pm));
        clickText(screen, "Save");
        assertEquals("Please Complete All Fields.", toast());

        type(screen, R.id.drc_ref_n, "UTR 0042");
        pickDate(screen, R.id.drc_ref_d, "reference_date");
        // Only the day-Month-year shape of the picked date is checked, since the date the picker
        // gives is not fixed.
        assertTrue(text(screen, R.id.drc_ref_d).matches("\\d{1,2}-[A-Z][a-z]+-\\d{4}"));
        clickText(screen, "Save");
        assertEquals("Please Complete All Fields.", toast());
        // The progress view stays hidden after a refused save.
        assertEquals(View.GONE, screen.findViewById(R.id.drc_progress).getVisibility());

        click(screen, R.id.drc_select_bank);
        choose("State Bank of India");
        click(screen, R.id.drc_pt);
        choose("NEFT");
        clickText(screen, "Save");
        assertEquals("https://collections.example/TempPdf/Receipt_1001.pdf", downloaded(screen, 1));
    }

    @Test
    public void savingsAccountPaysWhenItsBalanceIsEnough() throws Exception {
        // Ten installments of DD2001 cost more than its 300.0 savings balance, so Save is refused.
        DD_RD_Collection poor = policy("DD2001");
        showDetails(poor, "10");
        click(poor, R.id.drc_pm);
        choose("SAVING ACCOUNT");
        waitFor(() -> text(poor, R.id.drc_ac_b).equals("\u20b9 300.0"));
        assertEquals("SB0002", text(poor, R.id.drc_acn));
        clickText(poor, "Save");
        assertEquals("Not Enough Balance in your Account.", toast());

        DD_RD_Collection screen = policy("RD1001");
        showDetails(screen, "2");
        click(screen, R.id.drc_pm);
        choose("SAVING ACCOUNT");
        waitFor(() -> text(screen, R.id.drc_ac_b).equals("\u20b9 20000.0"));
        clickText(screen, "Save");
        downloaded(screen, 1);
        click(screen, R.id.drc_pm);
        choose("SAVING ACCOUNT");
        // After 1025.0 is paid from the 20000.0 balance, choosing the savings account again shows
        // 20000.0 − 1025.0 = 18975.0.
        waitFor(() -> text(screen, R.id.drc_ac_b).equals("\u20b9 18975.0"));
    }

    @Test
    public void aRefusedSaveGoesHome() {
        // Both screens load the same policy with the same single installment. The first save
        // succeeds, so the second is refused with an error toast, and that screen starts the
        // employee home and finishes.
        DD_RD_Collection first = policy("RD1001");
        DD_RD_Collection second = policy("RD1001");
        showDetails(first, "1");
        showDetails(second, "1");
        clickText(first, "Save");
        waitForToast("File Download Start Automatically");

        clickText(second, "Save");
        waitForToast("Error Saving Details. Please try again.");
        assertEquals(Main2Activity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
