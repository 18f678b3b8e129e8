/*
 * Read-only holder of ten string values, set once through the constructor and exposed by one
 * getter each. No field is parsed or checked, so numbers and dates stay in whatever text form the
 * caller passes.
 */
package com.dornevia.mvmbnidhi.pojos;

public class LoanSchedule {
    private String emino;
    private String id;
    private String emii;
    private String emip;
    private String emi;
    private String late;
    private String total;
    private String cb;
    private String status;
    private String recieve;

    /**
     * Arguments are stored in the same order as the fields are declared, and nulls are kept as
     * given.
     */
    public LoanSchedule(String emino, String id, String emii, String emip, String emi, String late, String total, String cb, String status, String recieve) {
        this.emino = emino;
        this.id = id;
        this.emii = emii;
        this.emip = emip;
        this.emi = emi;
        this.late = late;
        this.total = total;
        this.cb = cb;
        this.status = status;
        this.recieve = recieve;
    }

    public String getEmino() {
        return emino;
    }

    public String getId() {
        return id;
    }

    public String getEmii() {
        return emii;
    }

    public String getEmip() {
        return emip;
    }

    public String getEmi() {
        return emi;
    }

    public String getLate() {
        return late;
    }

    public String getTotal() {
        return total;
    }

    public String getCb() {
        return cb;
    }

    public String getStatus() {
        return status;
    }

    public String getRecieve() {
        return recieve;
    }
}
