/*
 * Holds an expense amount assigned to a project under a GL code. All three values are set by the
 * constructor and have no setters.
 */
package models;

public class ExpenseProjectModel {
    //Attributes
    String sGlCode;
    String sProjectCode;
    double dExpenseAmount;


    public ExpenseProjectModel(String sGlCode, String sProjectCode, double dExpenseAmount) {
        this.sGlCode = sGlCode;
        this.sProjectCode = sProjectCode;
        this.dExpenseAmount = dExpenseAmount;
    }


    // Get Methods


    public String getsGlCode() {
        return sGlCode;
    }

    public String getsProjectCode() {
        return sProjectCode;
    }

    public double getdExpenseAmount() {
        return dExpenseAmount;
    }
}
