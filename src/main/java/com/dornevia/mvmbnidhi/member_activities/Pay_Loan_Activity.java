package com.dornevia.mvmbnidhi.member_activities;

import com.dornevia.mvmbnidhi.employee_activities.LoanCollection;

// The member pays on the screen that the employee collects on
public class Pay_Loan_Activity extends LoanCollection {
}
