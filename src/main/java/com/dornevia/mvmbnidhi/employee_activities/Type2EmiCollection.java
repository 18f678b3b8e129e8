package com.dornevia.mvmbnidhi.employee_activities;

// A Type 2 EMI loan is collected as any other loan
public class Type2EmiCollection extends LoanCollection {
}
