/*
 * Read-only holder of a transaction id, a transaction date, an amount and a verification flag, all
 * kept as strings.
 */
package com.dornevia.mvmbnidhi.pojos;

public class SubmitReportData {
    private String trans_id;
    private String trans_date;
    private String amount;
    private String isVerified;

    public String getTrans_id() {
        return trans_id;
    }

    public String getTrans_date() {
        return trans_date;
    }

    public String getAmount() {
        return amount;
    }

    public String getIsVerified() {
        return isVerified;
    }

    /**
     * The constructor follows the getters here; isVerified stays text, so callers compare its
     * contents rather than test a boolean.
     */
    public SubmitReportData(String trans_id, String trans_date, String amount, String isVerified) {
        this.trans_id = trans_id;
        this.trans_date = trans_date;
        this.amount = amount;
        this.isVerified = isVerified;
    }
}
