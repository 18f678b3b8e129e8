package com.dornevia.mvmbnidhi.member_activities;

import com.dornevia.mvmbnidhi.employee_activities.DD_RD_Collection;

// The member pays on the screen that the employee collects on
public class Pay_DD_RD_Activity extends DD_RD_Collection {
}
