/*
 * Holds a bank account's number, description and type. All three are set once by the constructor
 * and read through getters; there are no setters.
 */
package models;

public class BankAccountModel {
    private String account;
    private String description;
    private String type;

    public BankAccountModel(String account, String description, String type) {
        this.account = account;
        this.description = description;
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }
}
