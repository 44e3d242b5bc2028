/*
 * Holds one expense row that cannot be changed: all ten values are set once in the constructor and
 * read through getters. The account and the project code are stored but have no getter, so only
 * the other eight values can be read back.
 */
package net.zalnevia.live.itllive;

/** One saved expense as the expense list shows it. */
public class Expense {

    private final int iExpId;
    private final String sBatchNo;
    private final String sAccount;
    private final String sGlDescription;
    private final String sProjectCode;
    private final String sProjectDescription;
    private final String sExpenseDate;
    private final double dExpenseAmount;
    private final String sStatus;
    /**
     * A second amount, stored apart from dExpenseAmount; nothing here relates the two.
     */
    private final double dApprovedAmount;

    /**
     * Arguments go in field order; both amounts are doubles and the date is kept as the String it
     * was given as.
     */
    public Expense(int iExpId, String sBatchNo, String sAccount, String sGlDescription, String sProjectCode,
                   String sProjectDescription, String sExpenseDate, double dExpenseAmount, String sStatus,
                   double dApprovedAmount) {
        this.iExpId = iExpId;
        this.sBatchNo = sBatchNo;
        this.sAccount = sAccount;
        this.sGlDescription = sGlDescription;
        this.sProjectCode = sProjectCode;
        this.sProjectDescription = sProjectDescription;
        this.sExpenseDate = sExpenseDate;
        this.dExpenseAmount = dExpenseAmount;
        this.sStatus = sStatus;
        this.dApprovedAmount = dApprovedAmount;
    }

    public int getiExpId() {
        return iExpId;
    }

    public String getsBatchNo() {
        return sBatchNo;
    }

    public String getsGlDescription() {
        return sGlDescription;
    }

    public String getsProjectDescription() {
        return sProjectDescription;
    }

    public String getsExpenseDate() {
        return sExpenseDate;
    }

    public double getdExpenseAmount() {
        return dExpenseAmount;
    }

    public String getsStatus() {
        return sStatus;
    }

    public double getdApprovedAmount() {
        return dApprovedAmount;
    }
}
