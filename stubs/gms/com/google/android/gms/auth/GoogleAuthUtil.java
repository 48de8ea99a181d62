/* Stand-in for Google Play services (README, "Stand-ins"): only what this app calls. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Sign-in is not rebuilt: a "com.google" account on the device gets an id made from its name. */
public class GoogleAuthUtil {
    public static String getAccountId(Context context, String accountName) throws GoogleAuthException, IOException {
        for (Account a : AccountManager.get(context).getAccountsByType("com.google")) {
            if (a.name.equals(accountName)) {
                UUID id = UUID.nameUUIDFromBytes(a.name.getBytes(StandardCharsets.UTF_8));
                return Long.toUnsignedString(id.getMostSignificantBits());
            }
        }
        throw new GoogleAuthException("Unknown account " + accountName);
    }
}
