/*
 * Holds one pending remittance: id, type, date, customer code and name, bank, branch, reference,
 * status, deposit slip and amount. The constructor stores each argument unchanged, and the getters
 * return them, some under names that differ from the field names.
 */
package models;

public class PendingRemittanceModel {
    int id;
    String rem_type;
    String rem_date;
    String customer;
    String customer_desc;
    String bank_name;
    String branch;
    String reference;
    String status;
    String deposit_slip;
    double amount;


        /**
         * Argument order matters because nine of the eleven parameters are strings. Pass the id
         * first and the amount last, with the strings between them in the order type, date,
         * customer, customer name, bank, branch, reference, status, slip; swapping two strings
         * compiles without error.
         */
        public PendingRemittanceModel(int id, String rem_type, String rem_date, String customer, String customer_desc, String bank_name, String branch,
                                      String reference, String status, String deposit_slip, double amount) {
            this.id = id;
            this.rem_type = rem_type;
            this.rem_date = rem_date;
            this.customer = customer;
            this.customer_desc = customer_desc;
            this.bank_name = bank_name;
            this.branch = branch;
            this.reference = reference;
            this.status = status;
            this.deposit_slip = deposit_slip;
            this.amount = amount;
        }

        public int getId() {
            return id;
        }

        public String getRemType() {
            return rem_type;
        }

        public String getRemDate() {
            return rem_date;
        }

        public String getCustomer() {
            return customer;
        }

        public String getCustomerDesc() {
            return customer_desc;
        }

        public String getBank() {
            return bank_name;
        }

        public String getBranch() {
            return branch;
        }

        public String getReference() {
            return reference;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Returns the slip value as stored; no address prefix is added here.
         */
        public String getDepositSlip() {
            return deposit_slip;
        }

        public double getAmount() {
            return amount;
        }
}
