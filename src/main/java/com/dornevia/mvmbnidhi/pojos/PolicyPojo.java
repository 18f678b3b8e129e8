/*
 * Read-only holder of twelve strings set once by the constructor, with one getter per field and no
 * setters, parsing or validation.
 */
package com.dornevia.mvmbnidhi.pojos;

/**
 * Equality is by reference, since equals and hashCode are not overridden.
 */
public class PolicyPojo {
    private String id;
    private String pc;
    private String bi;
    private String plc;
    private String pti;
    private String pt;
    private String mi;
    private String pd;
    private String ia;
    private String ma;
    private String md;
    private String iap;

    /**
     * All twelve parameters are strings in the same order as the fields, so swapping two arguments
     * still compiles; callers must match this order exactly.
     */
    public PolicyPojo(String id, String pc, String bi, String plc, String pti, String pt, String mi, String pd,
                      String ia, String ma, String md, String iap) {
        this.id = id;
        this.pc = pc;
        this.bi = bi;
        this.plc = plc;
        this.pti = pti;
        this.pt = pt;
        this.mi = mi;
        this.pd = pd;
        this.ia = ia;
        this.ma = ma;
        this.md = md;
        this.iap = iap;
    }

    public String getId() {
        return id;
    }

    public String getPc() {
        return pc;
    }

    public String getBi() {
        return bi;
    }

    public String getPlc() {
        return plc;
    }

    public String getPti() {
        return pti;
    }

    public String getPt() {
        return pt;
    }

    public String getMi() {
        return mi;
    }

    public String getPd() {
        return pd;
    }

    public String getIa() {
        return ia;
    }

    public String getMa() {
        return ma;
    }

    public String getMd() {
        return md;
    }

    public String getIap() {
        return iap;
    }
}
