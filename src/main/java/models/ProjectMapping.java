/*
 * Ties a project key to its description and splits the key into a GL code and a project code. The
 * expense amount starts at zero and is set later.
 */
package models;

public class ProjectMapping {
    String sProjectKey;
    String sGlCode;
    String sProjectCode;
    String sProjectDescription;
    int iProjectExpenseAmount = 0;

    public ProjectMapping(String sProjectKey, String sProjectDescription) {
        // key is "<glCode>-<projectCode>"
        String[] arrKeyParts = sProjectKey.split("-");
        this.sProjectKey = sProjectKey;
        this.sGlCode = arrKeyParts[0];
        this.sProjectCode = arrKeyParts[1];
        this.sProjectDescription = sProjectDescription;
    }

    public String getsProjectKey() {
        return sProjectKey;
    }

    public String getsGlCode() {
        return sGlCode;
    }

    public String getsProjectCode() {
        return sProjectCode;
    }

    public String getsProjectDescription() {
        return sProjectDescription;
    }

    public void setiProjectExpenseAmount(int iProjectExpenseAmount) {this.iProjectExpenseAmount = iProjectExpenseAmount;}
    public int getiProjectExpenseAmount() {return iProjectExpenseAmount;}

}
