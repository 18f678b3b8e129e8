/*
 * Robolectric tests of loan and Type 2 EMI collection by an employee. The first test checks the
 * payable amount under a late-fee relaxation and a save that advances the saved EMI count. The
 * second walks through the refusals for a missing count, incomplete bank fields, a low savings
 * balance and a lost network.
 */
package com.dornevia.mvmbnidhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.dornevia.mvmbnidhi.employee_activities.LoanCollection;
import com.dornevia.mvmbnidhi.employee_activities.Type2EmiCollection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Loan EMIs collected, with the late-fee relaxation. */
public class LoanCollectionTest extends StubTestBase {

    @Before
    public void signIn() {
        employeeSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void showDetails(LoanCollection screen, String emis) {
        type(screen, R.id.loanc_noe, emis);
        clickText(screen, "Show Details");
        // Unlike CollectionTest's helper, this one does not hide the lower block first, so on a
        // screen already showing details it returns at once. The later re-check therefore waits on
        // the saved count instead.
        waitFor(() -> screen.findViewById(R.id.loanc_lower_ll).getVisibility() == View.VISIBLE);
    }

    @Test
    public void payableHoldsTheLateFeeAndTheRelaxedAmountIsSaved() throws Exception {
        LoanCollection screen = collect(6, "loan", 0, "LN4001", LoanCollection.class);
        waitFor(() -> screen.findViewById(R.id.loanc_progress).getVisibility() == View.GONE);
        showDetails(screen, "2");
        // For two EMIs the stub gives a late fee of 50.0 and a payable amount of 2050.0.
        assertEquals("\u20b9 50.0", text(screen, R.id.loanc_lf));
        assertEquals("\u20b9 2050.0", text(screen, R.id.loanc_pa));
        assertEquals("01-May-2025", text(screen, R.id.loanc_ed));
        assertEquals("2", text(screen, R.id.loanc_se));
        assertEquals("10", text(screen, R.id.loanc_re));

        // A relaxation of 60 exceeds the 50.0 late fee, so it is rejected with a toast, the field
        // is cleared and the payable amount stays at 2050.0.
        type(screen, R.id.loanc_lfr, "60");
        assertEquals("Relaxation cannot be greater than late fee", toast());
        assertEquals("", text(screen, R.id.loanc_lfr));
        assertEquals("\u20b9 2050.0", text(screen, R.id.loanc_pa));
        // A lone decimal point is not a number and leaves the payable amount unchanged.
        type(screen, R.id.loanc_lfr, ".");
        assertEquals("\u20b9 2050.0", text(screen, R.id.loanc_pa));
        // Relaxing the full 50 brings the payable amount to 2050.0 − 50.0 = 2000.0.
        type(screen, R.id.loanc_lfr, "50");
        assertEquals("\u20b9 2000.0", text(screen, R.id.loanc_pa));

        clickText(screen, "Save");
        waitForToast("File Download Start Automatically");
        assertEquals("https://collections.example/TempPdf/Receipt_1001.pdf", downloaded(screen, 1));
        type(screen, R.id.loanc_noe, "1");
        clickText(screen, "Show Details");
        // Saved EMIs go from 2 to 4 after this save of 2.
        waitFor(() -> text(screen, R.id.loanc_se).equals("4"));
    }

    @Test
    public void type2EmiStopsOnMissingFieldsAndLowBalance() {
        // Type2EmiCollection extends LoanCollection, so it is driven through the same loanc views.
        LoanCollection screen = collect(6, "t2", 0, "T25001", Type2EmiCollection.class);
        waitFor(() -> screen.findViewById(R.id.loanc_progress).getVisibility() == View.GONE);
        clickText(screen, "Show Details");
        assertEquals("Enter No. of Installment.", toast());
        showDetails(screen, "1");
        type(screen, R.id.loanc_noe, "");
        clickText(screen, "Save");
        assertEquals("Enter No. of Installment.", toast());
        type(screen, R.id.loanc_noe, "1");

        click(screen, R.id.loanc_pm);
        choose("BANK");
        type(screen, R.id.loanc_ref_n, "CHQ 7781");
        clickText(screen, "Save");
        assertEquals("Please Complete All Fields.", toast());
        // A reference number and date alone are still not enough for BANK.
        pickDate(screen, R.id.loanc_ref_d, "reference_date");
        clickText(screen, "Save");
        assertEquals("Please Complete All Fields.", toast());
        assertEquals(View.GONE, screen.findViewById(R.id.loanc_progress).getVisibility());

        click(screen, R.id.loanc_pm);
        choose("SAVING ACCOUNT");
        waitFor(() -> text(screen, R.id.loanc_ac_b).equals("\u20b9 300.0"));
        clickText(screen, "Save");
        assertEquals("Not Enough Balance in your Account.", toast());

        // With the stub stopped, Show Details fails with the network toast and the spinner is no
        // longer running.
        stopStub();
        clickText(screen, "Show Details");
        waitForToast("Network ErrorCannot connect to Internet...Please check your connection!");
        assertFalse(spinning(screen));
    }
}
