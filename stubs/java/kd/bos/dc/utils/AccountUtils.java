/* Stand-in for the host platform: the data centres known to this host, looked up by id. Not the host's code. */
package kd.bos.dc.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dc.api.model.Account;

public class AccountUtils {
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();

    /** The host's part: registers a data centre. */
    public static void addAccount(Account account) {
        ACCOUNTS.put(account.getAccountId(), account);
    }

    public static Account getCorrectAccount(String accountId, String sessionId) {
        return accountId == null ? null : ACCOUNTS.get(accountId);
    }
}
