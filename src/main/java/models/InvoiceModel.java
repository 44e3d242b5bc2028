/*
 * Holds an invoice header for listing: number, date, customer code and name, amount, and whether
 * the invoice may be edited.
 */
package models;

public class InvoiceModel {
    String sInvoiceNumber;
    String sInvoiceDate;
    boolean bInvoiceEditable;
    double dInvoiceAmount;
    String sCustomer;
    String sCustomerDesc;

    public InvoiceModel(String sInvoiceNumber, String sInvoiceDate, String sCustomer, String sCustomerDesc, double dInvoiceAmount, String sInvoiceEditable) {
        this.sInvoiceNumber = sInvoiceNumber;
        this.sInvoiceDate = sInvoiceDate;
        this.dInvoiceAmount = dInvoiceAmount;
        this.sCustomer = sCustomer;
        this.sCustomerDesc = sCustomerDesc;

        // The editable text becomes a flag. "YES" in any letter case, such as "yes", gives true,
        // and any other value gives false. The text must be non-null, because calling
        // equalsIgnoreCase on null throws a NullPointerException.
        if(sInvoiceEditable.equalsIgnoreCase("YES")) {
            this.bInvoiceEditable = true;
        } else {
            this.bInvoiceEditable = false;
        }
    }

    public String getInvoiceNumber() {
        return sInvoiceNumber;
    }

    public String getInvoiceDate() {
        return sInvoiceDate;
    }

    public double getInvoiceAmount() {
        return dInvoiceAmount;
    }

    public String getsCustomer() {
        return sCustomer;
    }

    public String getsCustomerDesc() {
        return sCustomerDesc;
    }

    public boolean getbInvoiceEditable() {
        return bInvoiceEditable;
    }
}
