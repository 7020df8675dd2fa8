/* Stand-in for the host platform: a data centre (account) with id, number and name. Not the host's code. */
package kd.bos.dc.api.model;

public class Account {
    private String accountId;
    private String accountNumber;
    private String accountName;

    public Account() {
    }

    public Account(String accountId, String accountNumber, String accountName) {
        this.accountId = accountId;
        this.accountNumber = accountNumber;
        this.accountName = accountName;
    }

    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getAccountNumber() { return accountNumber; }
    public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
    public String getAccountName() { return accountName; }
    public void setAccountName(String accountName) { this.accountName = accountName; }
}
