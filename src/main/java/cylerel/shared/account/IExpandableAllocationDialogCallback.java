package cylerel.shared.account;

import account.Account;

import java.util.List;

/**
 * Answers of an account (allocation) chooser.
 */
public interface IExpandableAllocationDialogCallback {

    /**
     * The user chose the account.
     */
    void onAllocationSelected(Account account);

    /**
     * The accounts (account codes or allocation ids) the chooser may offer.
     */
    List<String> allowedAllocationIds();

    /**
     * The chooser closed, with or without a choice.
     */
    void onDismissed();
}
