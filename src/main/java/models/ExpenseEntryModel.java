/*
 * Describes one expense head with its GL code, day limit and project mapping, plus an amount the
 * user enters. Everything but the amount is fixed at construction. The amount starts at 0.00 and
 * is the only field with a setter.
 */
package models;

import java.util.HashMap;

public class ExpenseEntryModel {
    // Main Attributes
    private String sEmCode;
    private String sEmDescription;
    private String sGlCode;
    private boolean bProjectEnabled;
    private double dDayLimit;
    private HashMap<String, String> hmProjectMapping;
    private double dExpenseAmount;



    public ExpenseEntryModel(String sEmCode, String sEmDescription, String sGlCode, boolean bProjectEnabled, double dDayLimit, HashMap<String, String> hmProjectMapping) {
        this.sEmCode = sEmCode;
        this.sEmDescription = sEmDescription;
        this.sGlCode = sGlCode;
        this.bProjectEnabled = bProjectEnabled;
        this.dDayLimit = dDayLimit;
        this.hmProjectMapping = hmProjectMapping;
        this.dExpenseAmount = 0.00;
    }

    public String getsEmCode() {
        return sEmCode;
    }

    public String getsEmDescription() {
        return sEmDescription;
    }

    public String getsGlCode() {
        return sGlCode;
    }

    public double getdDayLimit() {
        return dDayLimit;
    }

    public boolean getbProjectEnabled() {
        return bProjectEnabled;
    }

    public HashMap<String, String> getHmProjectMapping() {
        // Returns the map passed to the constructor, not a copy, so changes made through it affect
        // this model.
        return hmProjectMapping;
    }

    public void setdExpenseAmount(double dExpenseAmount) {
        this.dExpenseAmount = dExpenseAmount;
    }

    public double getdExpenseAmount() {
        return this.dExpenseAmount;
    }

}
