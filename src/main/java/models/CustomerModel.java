/*
 * Carries one customer's code, name, address, status, premium flag and credit figures, and
 * implements Serializable. The three constructors fill nested subsets of the fields. The
 * seven-argument one leaves today's sales and collection null, and the three-argument one also
 * leaves the credit figures, status and premium flag null. Getters return the boxed Double values
 * exactly as stored.
 */
package models;

import java.io.Serializable;

public class CustomerModel implements Serializable {
    String  sCustomerCode;
    String  sCustomerDescription;
    String  sCustomerAddress;
    String  sStatus;
    String  sPremium;
    Double  dCreditLimit;
    Double  dOutstanding;
    Double  dSalesToday;
    Double  dCollectionToday;

    public CustomerModel(String sCustomerCode, String sCustomerDescription, String sCustomerAddress, Double dCreditLimit, Double dOutstanding, Double dSalesToday, Double dCollectionToday, String sPremium, String sStatus) {
        this.sCustomerCode = sCustomerCode;
        this.sCustomerDescription = sCustomerDescription;
        this.sCustomerAddress = sCustomerAddress;
        this.sStatus = sStatus;
        this.sPremium = sPremium;
        this.dCreditLimit = dCreditLimit;
        this.dOutstanding = dOutstanding;
        this.dSalesToday = dSalesToday;
        this.dCollectionToday = dCollectionToday;
    }

    public CustomerModel(String sCustomerCode, String sCustomerDescription, String sCustomerAddress, Double dCreditLimit, Double dOutstanding, String sPremium, String sStatus) {
        this.sCustomerCode = sCustomerCode;
        this.sCustomerDescription = sCustomerDescription;
        this.sCustomerAddress = sCustomerAddress;
        this.sPremium = sPremium;
        this.sStatus = sStatus;
        this.dCreditLimit = dCreditLimit;
        this.dOutstanding = dOutstanding;
    }

    public CustomerModel(String sCustomerCode, String sCustomerDescription, String sCustomerAddress) {
        this.sCustomerCode = sCustomerCode;
        this.sCustomerDescription = sCustomerDescription;
        this.sCustomerAddress = sCustomerAddress;
    }

    public String getCustomer() {
        return sCustomerCode;
    }

    public String getDescription() {
        return sCustomerDescription;
    }

    public String getCustomerAddress() {
        return sCustomerAddress;
    }

    public boolean isPremium() {
        // This is an exact, case-sensitive match, so only "true" gives true and "True" gives
        // false. A null sPremium, as left by the three-argument constructor, throws
        // NullPointerException.
        if (sPremium.equals("true")) {
            return true;
        }
        return false;
    }

    public String getStatus() {
        return sStatus;
    }

    public Double getCreditLimit() {
        return dCreditLimit;
    }

    public Double getAvailableCreditLimit() {
        // Derived as credit limit minus outstanding, e.g. 50000.0 - 12500.0 = 37500.0.
        // Auto-unboxing throws NullPointerException when either value is null.
        return dCreditLimit-dOutstanding;
    }

    public Double getOutstanding() {
        return dOutstanding;
    }

    public Double getSalesToday() {
        return dSalesToday;
    }

    public Double getCollectionToday() {
        return dCollectionToday;
    }
}
