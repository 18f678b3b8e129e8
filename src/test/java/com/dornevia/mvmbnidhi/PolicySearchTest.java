/*
 * Robolectric tests that drive the employee's PolicyCodeActivity against the HTTPS stub server
 * that StubTestBase starts for each test. Each test opens the search screen with a "type" and
 * "typeN" extra, fills the code or name field, checks a plan-type radio button and taps search.
 * waitFor then runs the main looper until the network answer has been handled. next takes the
 * started intent, checks its class and opens that screen, so its text views can be read. Toasts,
 * list sizes and the back buttons, which lead to Main2Activity, are checked the same way.
 */
package com.dornevia.mvmbnidhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dornevia.mvmbnidhi.employee_activities.DD_RD_Collection;
import com.dornevia.mvmbnidhi.employee_activities.LoanCollection;
import com.dornevia.mvmbnidhi.employee_activities.Main2Activity;
import com.dornevia.mvmbnidhi.employee_activities.PolicyCodeActivity;
import com.dornevia.mvmbnidhi.employee_activities.Type2EmiCollection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The employee finds a policy or a loan, by its code or by the member's name. */
public class PolicySearchTest extends StubTestBase {

    @Before
    public void signIn() {
        // This must run before any screen starts, since the screens read the stored session; the
        // E007 checked on the RD screen matches the employee code stored here.
        employeeSession();
    }

    /**
     * The type is 0 for policies and 6 for loans, the plan type id the stub gives every loan;
     * typeN picks the variant ("policy", "loan" or "t2").
     */
    private PolicyCodeActivity search(int type, String typeN) {
        return start(PolicyCodeActivity.class, new Intent().putExtra("type", type).putExtra("typeN", typeN));
    }

    /**
     * collect checks the radio button, types the code, taps search and waits for DD_RD_Collection
     * to be started.
     */
    private DD_RD_Collection findPolicy(int radio, String code) {
        return collect(0, "policy", radio, code, DD_RD_Collection.class);
    }

    @Test
    public void eachPolicyTypeOpensItsCollectionWithPolicyAndMember() {
        DD_RD_Collection rd = findPolicy(R.id.policy_code_rd, "RD1001");
        assertEquals("RD Installments", text(rd, R.id.drc_back));
        assertEquals("01-Feb-2025", text(rd, R.id.drc_policy_date));
        assertEquals("RD 24 Months", text(rd, R.id.drc_pn));
        assertEquals("\u20b9 500.0", text(rd, R.id.drc_ia));
        assertEquals("E007", text(rd, R.id.drc_ec));
        // The member fields are waited for rather than asserted at once, because they are filled
        // only after the collection screen has opened.
        waitFor(() -> text(rd, R.id.drc_member_name).equals("Asha Kulkarni"));
        assertEquals("M0001", text(rd, R.id.drc_member_code));
        assertEquals("Pune Main", text(rd, R.id.drc_branch));

        DD_RD_Collection dd = findPolicy(R.id.policy_code_dd, "DD2001");
        assertEquals("DD Installments", text(dd, R.id.drc_back));
        assertEquals("DD", text(dd, R.id.drc_policy_type));
        waitFor(() -> text(dd, R.id.drc_member_name).equals("Sunil Deshmukh"));

        assertEquals("RD_CUM_BONUS", text(findPolicy(R.id.policy_code_rd_cum_bonus, "RB3001"), R.id.drc_back));
        // Lower case still finds RB3001 because the stub compares codes ignoring case; with the
        // All button the title is the generic one, and the type view shows the plan type's name
        // instead.
        DD_RD_Collection any = findPolicy(R.id.policy_code_all, "rb3001");
        assertEquals("Policy Installments", text(any, R.id.drc_back));
        assertEquals("RD Cum Bonus", text(any, R.id.drc_policy_type));
    }

    @Test
    public void emptyCodeNoTypeUnknownCodeAndABadAnswerStay() throws Exception {
        PolicyCodeActivity search = search(0, "policy");
        click(search, R.id.policy_code_btn);
        // An empty code is refused before the type is checked, so this toast comes first.
        assertEquals("Enter a Policy Code", toast());

        type(search, R.id.policy_code_et, "RD1001");
        click(search, R.id.policy_code_btn);
        assertEquals("Select a Policy Type", toast());

        ((RadioButton) search.findViewById(R.id.policy_code_dd)).setChecked(true);
        click(search, R.id.policy_code_btn);
        // With the DD button checked, the RD code is not found, because the stub matches the plan
        // type as well as the code.
        waitForToast("Enter a valid Policy Code");

        type(search, R.id.policy_code_et, "XX9999");
        ((RadioButton) search.findViewById(R.id.policy_code_all)).setChecked(true);
        click(search, R.id.policy_code_btn);
        // Waiting for the spinner to hide, not for the toast text, is needed here because the
        // latest toast already reads "Enter a valid Policy Code", and waitForToast would pass at
        // once.
        waitFor(() -> search.findViewById(R.id.policy_code_progress).getVisibility() == View.GONE);
        assertEquals("Enter a valid Policy Code", toast());
        assertFalse(search.isFinishing());
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        // The stub is replaced by a server that returns HTML with status 200, so the request
        // succeeds but its body cannot be read as the expected JSON.
        serverAnswersGarbage();
        click(search, R.id.policy_code_btn);
        waitFor(() -> search.findViewById(R.id.policy_code_progress).getVisibility() == View.GONE);
        assertEquals("Network Error", toast());
    }

    @Test
    public void loansOpenTheLoanAndType2Collections() {
        // A radio of 0 makes collect skip the button, since loans hide the radio group (asserted
        // next).
        LoanCollection loan = collect(6, "loan", 0, "LN4001", LoanCollection.class);
        assertEquals(View.GONE, search(6, "loan").findViewById(R.id.policy_code_rg).getVisibility());
        assertEquals("Loan Installments", text(loan, R.id.loanc_back));
        assertEquals("\u20b9 1000.0", text(loan, R.id.loanc_ea));
        // The stub derives the recovery amount as the EMI times the installments not yet paid.
        assertEquals("\u20b9 10000.0", text(loan, R.id.loanc_ra));
        waitFor(() -> text(loan, R.id.loanc_member_name).equals("Asha Kulkarni"));

        PolicyCodeActivity type2 = search(6, "t2");
        type(type2, R.id.policy_code_et, "LN4001");
        click(type2, R.id.policy_code_btn);
        // A loan code from the plain loan search is refused in the Type 2 search.
        waitForToast("Enter a valid Policy Code");
        type(type2, R.id.policy_code_et, "T25001");
        click(type2, R.id.policy_code_btn);
        // Type2EmiCollection is assignable to LoanCollection, so the loanc_ views are read the
        // same way.
        LoanCollection t2 = next(type2, Type2EmiCollection.class);
        assertEquals("Type 2 EMI", text(t2, R.id.loanc_back));
        assertEquals("Gold Loan 24 Months", text(t2, R.id.loanc_pn));
    }

    @Test
    public void searchByNameListsPoliciesAndATapOpensOne() {
        PolicyCodeActivity search = search(0, "policy");
        type(search, R.id.policy_member_name, "asha");
        click(search, R.id.policy_member_btn);
        // A name search also needs a type; without one it shows the same toast and sends no
        // request.
        assertEquals("Select a Policy Type", toast());

        ((RadioButton) search.findViewById(R.id.policy_code_all)).setChecked(true);
        click(search, R.id.policy_member_btn);
        RecyclerView list = search.findViewById(R.id.pca_recyclerView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, search.findViewById(R.id.policyActivity_linear1).getVisibility());
        // The stub matches any part of the member's name, ignoring case, and type 0 matches every
        // plan type, so "asha" finds two policies.
        assertEquals(2, list.getAdapter().getItemCount());
        // RecyclerView creates its rows only during layout; without this call getChildAt returns
        // null.
        layout(list);
        View row = list.getChildAt(1);
        assertEquals("RB3001", ((TextView) row.findViewById(R.id.mp_policy_code)).getText().toString());
        assertEquals("Asha Kulkarni", ((TextView) row.findViewById(R.id.mp_member_name)).getText().toString());
        row.performClick();
        DD_RD_Collection policy = next(search, DD_RD_Collection.class);
        assertEquals("RD_CUM_BONUS", text(policy, R.id.drc_back));

        PolicyCodeActivity bonus = search(0, "policy");
        ((RadioButton) bonus.findViewById(R.id.policy_code_rd_cum_bonus)).setChecked(true);
        type(bonus, R.id.policy_member_name, "asha");
        click(bonus, R.id.policy_member_btn);
        RecyclerView bonusList = bonus.findViewById(R.id.pca_recyclerView);
        waitFor(() -> bonusList.getAdapter() != null);
        // The same name restricted to RD Cum Bonus leaves one row, so Asha's other policy is of
        // another type.
        assertEquals(1, bonusList.getAdapter().getItemCount());

        PolicyCodeActivity loans = search(6, "t2");
        type(loans, R.id.policy_member_name, "nobody");
        click(loans, R.id.policy_member_btn);
        waitForToast("Not Found");
        // Upper case matches too, since the stub lower-cases both the name and the search text.
        type(loans, R.id.policy_member_name, "SUNIL");
        click(loans, R.id.policy_member_btn);
        RecyclerView loanList = loans.findViewById(R.id.pca_recyclerView);
        waitFor(() -> loanList.getAdapter() != null);
        assertEquals(1, loanList.getAdapter().getItemCount());
        layout(loanList);
        loanList.getChildAt(0).performClick();
        assertEquals("T2-24", text(next(loans, Type2EmiCollection.class), R.id.loanc_plan));
    }

    @Test
    public void backGoesToTheEmployeesHome() {
        PolicyCodeActivity search = search(0, "policy");
        click(search, R.id.pc_back);
        // getNextStartedActivity removes the intent it returns, so each screen's back tap is
        // checked on its own activity.
        assertEquals(Main2Activity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertTrue(search.isFinishing());

        DD_RD_Collection rd = findPolicy(R.id.policy_code_rd, "RD1001");
        click(rd, R.id.drc_back);
        assertEquals(Main2Activity.class.getName(), shadowOf(rd).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rd.isFinishing());

        LoanCollection loan = collect(6, "loan", 0, "LN4001", LoanCollection.class);
        click(loan, R.id.loanc_back);
        assertEquals(Main2Activity.class.getName(), shadowOf(loan).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loan.isFinishing());
    }
}
