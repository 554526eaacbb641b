package com.my.city.app.utilitybilling.dialog;

import com.my.city.app.beans.Account;

/**
 * The user's utility accounts to choose from (name and number): the chosen account's name is
 * written into the field that opened it, and the listener gets its position and the account.
 */
public class UBAccountDialogFragment extends UBChoiceDialogFragment<Account> {

    @Override
    protected String label(Account account) {
        return account.getDisplayName() + " (" + account.getAccountNumber() + ")";
    }

    @Override
    protected String shownText(Account account) {
        return account.getDisplayName();
    }
}
