package pk.meltatec.models.profile;

/**
 * The signed-in account in a login reply: {account_id, account_email}.
 */
public class Account {
    @com.google.gson.annotations.SerializedName("account_id")
    private String accountId;

    @com.google.gson.annotations.SerializedName("account_email")
    private String accountEmail;

    public String getAccountId() {
        return accountId;
    }

    public String getAccountEmail() {
        return accountEmail;
    }
}
