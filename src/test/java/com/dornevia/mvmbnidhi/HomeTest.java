/*
 * Checks where the employee home leads. An employee session opens the policy search with type 0
 * and typeN policy and closes home. A member session is redirected to the member home as soon as
 * the activity is created.
 */
package com.dornevia.mvmbnidhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dornevia.mvmbnidhi.employee_activities.Main2Activity;
import com.dornevia.mvmbnidhi.employee_activities.PolicyCodeActivity;
import com.dornevia.mvmbnidhi.member_activities.PayInstallmentsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends StubTestBase {

    @Test
    public void employeeHomeOpensThePolicySearch() {
        employeeSession();
        Main2Activity home = Robolectric.setupActivity(Main2Activity.class);
        click(home, R.id.main2_policy);
        PolicyCodeActivity search = next(home, PolicyCodeActivity.class);
        assertEquals(0, search.getIntent().getIntExtra("type", -1));
        assertEquals("policy", search.getIntent().getStringExtra("typeN"));
        // For this type the policy search shows its radio group and its code field.
        assertEquals(View.VISIBLE, search.findViewById(R.id.policy_code_rg).getVisibility());
        assertTrue(search.findViewById(R.id.policy_code_et).isShown());
        assertTrue(home.isFinishing());
    }

    @Test
    public void memberSessionGoesToTheMembersHome() {
        memberSession("1", "Asha Kulkarni");
        Main2Activity home = Robolectric.setupActivity(Main2Activity.class);
        // The redirect is the first activity started, before any click.
        assertEquals(PayInstallmentsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
