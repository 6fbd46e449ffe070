/*
 * Builds the intents for the feedback email, the store rating page and the share message. Each
 * method only returns an Intent and leaves starting it to the caller.
 */
package com.cg.android.ptracker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

public class IntentUtils {

    private static final String FEEDBACK_EMAIL_ID = "feedback@mail.example";
    private static final String FEEDBACK_SUBJECT = "Feedback for PTracker - Android";

    public static Intent getIntentForSendUsFeedback(Context context) {
        String versionText = CgUtils.getVersionText(context);
        // EXTRA_EMAIL is read as a String array of recipients, so the single address is wrapped in
        // a one-element array.
        String[] email = new String[]{FEEDBACK_EMAIL_ID};
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, FEEDBACK_SUBJECT);
        // Html.fromHtml turns the three breaks into blank lines, so the version line sits below
        // space for the user's message.
        String text = "<br><br><br>App Version: " + versionText;
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("" + text));
        emailIntent.setType("plain/text");
        return emailIntent;
    }

    public static Intent getIntentForRateUsOnTheAppStore() {
        // ACTION_VIEW on the market scheme opens the app's listing in a store app; starting it
        // throws ActivityNotFoundException when no installed app handles that scheme.
        return new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://details?id=com.cg.android.ptracker"));
    }

    public static Intent getIntentShareThisApp() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "PTracker");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("Check out this application:" + "<br><br><a href=\"https://market.android.com/details?id=com.cg.android.ptracker\">https://market.android.com/details?id=com.cg.android.ptracker</a>"
                + "<br><br><b><a href=\"https://market.android.com/search?q=ExampleDeveloper\">Check out more Application</a></b><br><br><br>Sent from my Android"));
        emailIntent.setType("plain/text");
        return emailIntent;
    }
}
