/*
 * Reads one email's address, subject and body from string resources through the application
 * context, then hands them to EmailSender.sendEmail with the caller's context.
 */
package com.ixlerel.dev876639.app1008798;

import android.content.Context;
import android.content.res.Resources;

public class Email_1604883241_18a3efc2b2 {
    public void runIntent(Context context) {
        Resources res = context.getApplicationContext().getResources();
        String address = res.getString(R.string.Email_1604883241_18a3efc2b2_address);
        String subject = res.getString(R.string.Email_1604883241_18a3efc2b2_subject);
        String text = res.getString(R.string.Email_1604883241_18a3efc2b2_text);
        EmailSender.sendEmail(context, address, subject, text);
    }
}
