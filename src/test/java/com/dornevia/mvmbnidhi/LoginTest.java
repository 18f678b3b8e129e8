/*
 * Drives LoginActivity through its form. One test signs in as an employee and then as a member,
 * reading back the stored session each time. The other checks that an empty password, a wrong
 * password, and a member's credentials sent with the employee role each leave the sign-in screen
 * open.
 */
package com.dornevia.mvmbnidhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.RadioButton;

import com.dornevia.mvmbnidhi.employee_activities.Main2Activity;
import com.dornevia.mvmbnidhi.member_activities.PayInstallmentsActivity;
import com.dornevia.mvmbnidhi.utils.SavedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher signs in and saves the session that the screens read. */
public class LoginTest extends StubTestBase {

    private static LoginActivity signIn(String user, String password, boolean employee) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.login_user_id, user);
        type(login, R.id.login_password, password);
        ((RadioButton) login.findViewById(employee ? R.id.login_employee : R.id.login_member)).setChecked(true);
        click(login, R.id.login_btn);
        return login;
    }

    @Test
    public void employeeAndMemberLandOnTheirHomesWithTheSessionSaved() {
        Context app = RuntimeEnvironment.getApplication();
        next(signIn("emp07", "collect@7", true), Main2Activity.class);
        assertEquals(2, SavedPrefs.getLoginAs(app));
        assertEquals("7", SavedPrefs.getEmployeeId(app));
        assertEquals("E007", SavedPrefs.getEmployeeCode(app));
        assertEquals("Vijay Patil", SavedPrefs.getEmployeeName(app));
        assertEquals("1", SavedPrefs.getBranchId(app));
        assertEquals("emp07", SavedPrefs.getAuthName(app));

        next(signIn("M0001", "member@1", false), PayInstallmentsActivity.class);
        assertEquals(1, SavedPrefs.getLoginAs(app));
        assertEquals("1", SavedPrefs.getMemberId(app));
        assertEquals("Asha Kulkarni", SavedPrefs.getMemberName(app));
        // The member sign-in cleared the preferences first, so the employee id from the sign-in
        // before it reads back empty.
        assertEquals("", SavedPrefs.getEmployeeId(app));
    }

    @Test
    public void emptyFieldsAndRefusedSignInsStay() {
        // An empty password is caught before any request, so the toast is already there without
        // waiting.
        signIn("emp07", "", true);
        assertEquals("Enter User Id and Password", toast());
        LoginActivity wrong = signIn("emp07", "collect@8", true);
        waitForToast("Invalid User Id or Password");
        assertFalse(wrong.isFinishing());
        LoginActivity otherKind = signIn("M0001", "member@1", true);
        // The third toast has the same text as the second, so the test waits on the toast count
        // rather than on the text.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Invalid User Id or Password", toast());
        assertFalse(otherKind.isFinishing());
    }
}
