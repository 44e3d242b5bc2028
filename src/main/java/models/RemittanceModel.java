/*
 * Holds one recorded remittance with its type, date, customer, bank, branch, reference, amount,
 * remarks, status, a reversible flag in text form and a deposit slip name. The constructor stores
 * everything as given. Two getters derive their results instead, turning the reversible text into
 * a boolean and the slip name into a full image address.
 */
package models;

public class RemittanceModel {
    int rem_id;
    String rem_type;
    String rem_date;
    String rem_customer;
    String rem_customer_desc;
    String rem_bank;
    String bank_name;
    String rem_branch;
    String rem_ref;
    double rem_amount;
    String rem_remarks;
    String sRemStatus;
    String sReversible;
    String sDepositSlip;
    boolean bReversible;

    /**
     * Bank name is the tenth argument, after the amount, although its field is declared next to
     * the bank field.
     */
    public RemittanceModel(int rem_id, String rem_type, String rem_date, String rem_customer, String rem_customer_desc, String rem_bank, String rem_branch,
                           String rem_ref, double rem_amount, String bank_name, String rem_remarks, String sRemStatus, String sReversible, String sDepositSlip) {
        this.rem_id = rem_id;
        this.rem_type = rem_type;
        this.rem_date = rem_date;
        this.rem_customer = rem_customer;
        this.rem_customer_desc = rem_customer_desc;
        this.rem_bank = rem_bank;
        this.bank_name = bank_name;
        this.rem_branch = rem_branch;
        this.rem_ref = rem_ref;
        this.rem_amount = rem_amount;
        this.rem_remarks = rem_remarks;
        this.sRemStatus = sRemStatus;
        this.sReversible = sReversible;
        this.sDepositSlip = sDepositSlip;
    }

    public int get_rem_id() {
        return rem_id;
    }
    public String get_rem_type() {
        return rem_type;
    }
    public String get_rem_date() { return rem_date; }
    public String get_rem_customer() {
        return rem_customer;
    }
    public String get_rem_customer_desc() { return  rem_customer_desc; }
    public String get_rem_bank() {
        return rem_bank;
    }
    public String get_rem_branch() { return rem_branch; }
    public String get_rem_ref() {
        return rem_ref;
    }
    public String get_bank_name() { return bank_name; }
    public String get_rem_remarks() {
        return rem_remarks;
    }
    public double get_rem_amount() {
        return rem_amount;
    }
    public String getsRemStatus() { return sRemStatus; }
    public boolean getbReversible() {
        // Only "true" in any letter case gives true; values such as "yes" or "1" give false. A
        // null text throws a NullPointerException.
        if(sReversible.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }
    public String getsDepositSlip() {
        // The stored slip name is appended to a fixed path on each call; a null name appears as
        // "null".
        return "https://sales-portal.example/img/deposit_slip/" + sDepositSlip;
    }

}
