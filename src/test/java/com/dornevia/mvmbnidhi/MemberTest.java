/*
 * Robolectric tests of the member side, each starting from a member session. The home's buttons
 * open PayPolicyCodeActivity, whose search leads to the Pay_ screens built on the employee
 * collection screens. The welcome letter loads and shows the member's details. Back buttons, and
 * the employee home, return a member to PayInstallmentsActivity.
 */
package com.dornevia.mvmbnidhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.RadioButton;

import com.dornevia.mvmbnidhi.employee_activities.Main2Activity;
import com.dornevia.mvmbnidhi.member_activities.PayInstallmentsActivity;
import com.dornevia.mvmbnidhi.member_activities.PayPolicyCodeActivity;
import com.dornevia.mvmbnidhi.member_activities.Pay_DD_RD_Activity;
import com.dornevia.mvmbnidhi.member_activities.Pay_Loan_Activity;
import com.dornevia.mvmbnidhi.member_activities.Pay_Type2Emi_Activity;
import com.dornevia.mvmbnidhi.member_activities.WelcomeLetter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The member finds their policies and loans, pays them and reads their welcome letter. */
public class MemberTest extends StubTestBase {

    @Before
    public void signIn() {
        memberSession("1", "Asha Kulkarni");
    }

    /**
     * Starts the member home, taps the given button and returns the search screen it opened.
     */
    private PayPolicyCodeActivity open(int button) {
        PayInstallmentsActivity home = Robolectric.setupActivity(PayInstallmentsActivity.class);
        click(home, button);
        return next(home, PayPolicyCodeActivity.class);
    }

    @Test
    public void memberFindsPolicyLoanAndType2ByCode() throws Exception {
        PayPolicyCodeActivity policies = open(R.id.pi_policy);
        type(policies, R.id.ppc_et, "RD1001");
        click(policies, R.id.ppc_btn);
        // On the policy search, a code alone is refused until a policy type radio is checked.
        assertEquals("Select a Policy Type", toast());
        ((RadioButton) policies.findViewById(R.id.ppc_rd)).setChecked(true);
        click(policies, R.id.ppc_btn);
        Pay_DD_RD_Activity policy = next(policies, Pay_DD_RD_Activity.class);
        assertEquals("RD Installments", text(policy, R.id.drc_back));
        waitFor(() -> text(policy, R.id.drc_member_code).equals("M0001"));

        PayPolicyCodeActivity loans = open(R.id.pi_loan);
        // The loan search hides the policy type radios, and an unknown code is refused with a
        // toast once the lookup answers.
        assertEquals(View.GONE, loans.findViewById(R.id.ppc_rg).getVisibility());
        type(loans, R.id.ppc_et, "LN9999");
        click(loans, R.id.ppc_btn);
        waitForToast("Enter a valid Policy Code");
        type(loans, R.id.ppc_et, "LN4001");
        click(loans, R.id.ppc_btn);
        assertEquals("Loan Installments", text(next(loans, Pay_Loan_Activity.class), R.id.loanc_back));

        PayPolicyCodeActivity type2 = open(R.id.pi_t2);
        type(type2, R.id.ppc_et, "T25001");
        click(type2, R.id.ppc_btn);
        assertEquals("Type 2 EMI", text(next(type2, Pay_Type2Emi_Activity.class), R.id.loanc_back));

        PayPolicyCodeActivity badAnswer = open(R.id.pi_t2);
        // When the reply cannot be read, the search stops its progress view and shows the generic
        // network toast.
        serverAnswersGarbage();
        type(badAnswer, R.id.ppc_et, "T25001");
        click(badAnswer, R.id.ppc_btn);
        waitFor(() -> badAnswer.findViewById(R.id.ppc_progress).getVisibility() == View.GONE);
        assertEquals("Network Error", toast());
    }

    @Test
    public void welcomeLetterShowsTheCompanyThenTheMember() throws Exception {
        PayInstallmentsActivity home = Robolectric.setupActivity(PayInstallmentsActivity.class);
        click(home, R.id.pi_welcome);
        WelcomeLetter letter = next(home, WelcomeLetter.class);
        waitFor(() -> letter.findViewById(R.id.welcome_progress).getVisibility() == View.GONE);
        // Each value follows a leading space or a " : " separator, so the expected texts include
        // it.
        assertEquals(" 14 Market Road, Shivaji Nagar", text(letter, R.id.welcome_address));
        assertEquals(" Pune", text(letter, R.id.welcome_city));
        assertEquals(" 411005", text(letter, R.id.welcome_pincode));
        assertEquals(" : 1", text(letter, R.id.welcome_membership));
        assertEquals(" : Asha Kulkarni", text(letter, R.id.welcome_mname));
        assertEquals(" : 05-Jan-2025", text(letter, R.id.welcome_reg_date));
        assertEquals(" : Ramesh Kulkarni", text(letter, R.id.welcome_fname));
        assertEquals(" : 100.0", text(letter, R.id.welcome_jamount));
        // Opening the letter leaves the member home running underneath.
        assertFalse(home.isFinishing());

        serverAnswersGarbage();
        WelcomeLetter badAnswer = Robolectric.setupActivity(WelcomeLetter.class);
        waitFor(() -> badAnswer.findViewById(R.id.welcome_progress).getVisibility() == View.GONE);
        assertEquals("Network Error", toast());
    }

    @Test
    public void memberPaysAnInstallmentThenGoesHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PayPolicyCodeActivity policies = open(R.id.pi_policy);
        ((RadioButton) policies.findViewById(R.id.ppc_all)).setChecked(true);
        type(policies, R.id.ppc_et, "RB3001");
        click(policies, R.id.ppc_btn);
        Pay_DD_RD_Activity policy = next(policies, Pay_DD_RD_Activity.class);
        waitFor(() -> policy.findViewById(R.id.drc_progress).getVisibility() == View.GONE);
        type(policy, R.id.drc_noi, "1");
        click(policy, R.id.drc_show_details_btn);
        // One installment of this policy shows a payable amount of 1025.0.
        waitFor(() -> text(policy, R.id.drc_pa).equals("\u20b9 1025.0"));
        clickText(policy, "Save");
        assertEquals("https://collections.example/TempPdf/Receipt_1001.pdf", downloaded(policy, 1));

        // Back from the paying screen goes to Main2Activity, which at once forwards a member
        // session to the member home.
        click(policy, R.id.drc_back);
        Main2Activity home = next(policy, Main2Activity.class);
        assertEquals(PayInstallmentsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backReturnsToTheMembersHome() {
        PayPolicyCodeActivity search = open(R.id.pi_policy);
        click(search, R.id.ppc_back);
        // The search's back button restarts the member home and finishes; the letter's back button
        // only finishes.
        assertEquals(PayInstallmentsActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertTrue(search.isFinishing());

        WelcomeLetter letter = Robolectric.setupActivity(WelcomeLetter.class);
        click(letter, R.id.welcome_back);
        assertTrue(letter.isFinishing());
    }
}
