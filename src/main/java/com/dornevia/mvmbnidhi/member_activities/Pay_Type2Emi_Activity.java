package com.dornevia.mvmbnidhi.member_activities;

import com.dornevia.mvmbnidhi.employee_activities.Type2EmiCollection;

// The member pays on the screen that the employee collects on
public class Pay_Type2Emi_Activity extends Type2EmiCollection {
}
