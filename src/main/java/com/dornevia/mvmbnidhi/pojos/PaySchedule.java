/*
 * Read-only holder of six strings: amount, date, late, total, status and rd. Amounts stay as text,
 * so any arithmetic needs parsing by the caller.
 */
package com.dornevia.mvmbnidhi.pojos;

public class PaySchedule {
    private String amount;
    private String date;
    private String late;
    private String total;
    private String status;
    private String rd;

    /**
     * Arguments map one to one onto fields in declaration order.
     */
    public PaySchedule(String amount, String date, String late, String total, String status, String rd) {
        this.amount = amount;
        this.date = date;
        this.late = late;
        this.total = total;
        this.status = status;
        this.rd = rd;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getLate() {
        return late;
    }

    public String getTotal() {
        return total;
    }

    public String getStatus() {
        return status;
    }

    public String getRd() {
        return rd;
    }
}
