package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' Google+ API, which can't run here: it answers for the Google
 * account signed in on the device, which a test sets in signedInAccount and signedInPerson (none
 * by default). clearDefaultAccount forgets it.
 */
public final class Plus {

    public static final Api<Void> API = new Api<>("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static String signedInAccount;
    public static Person signedInPerson;

    public static final Accounts AccountApi = new Accounts();
    public static final People PeopleApi = new People();

    public static class Accounts {

        public void clearDefaultAccount(GoogleApiClient client) {
            signedInAccount = null;
            signedInPerson = null;
        }

        public void revokeAccessAndDisconnect(GoogleApiClient client) {
            client.disconnect();
        }

        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? signedInAccount : null;
        }
    }

    public static class People {

        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? signedInPerson : null;
        }
    }
}
