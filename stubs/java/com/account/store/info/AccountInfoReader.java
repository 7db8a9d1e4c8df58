package com.account.store.info;

import android.content.Context;

/**
 * Plain stand-in for the account-store library's reader. The account-store app it reads from is
 * another vendor's app that is not on this host, so no account is signed in there and read()
 * finds none.
 */
public class AccountInfoReader {

    public AccountInfoReader(Context context) {
    }

    /**
     * The signed-in account, or null when there is none.
     */
    public AccountInfo read() {
        return null;
    }
}
