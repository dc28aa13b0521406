package com.ixlerel.dev876639.app1008798;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands an email to the user's mail app as a mailto: ACTION_SENDTO intent.
 */
public class EmailSender {

    public static void sendEmail(Context context, String address, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent);
    }
}
