package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google Play services' app-indexing action, which can't run here: a user action
 * (type, name, web and app links) that a screen reports to the AppIndex stand-in.
 */
public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    final String type;
    final String name;
    final Uri appUri;

    private Action(String type, String name, Uri appUri) {
        this.type = type;
        this.name = name;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action(type, name, appUri);
    }
}
