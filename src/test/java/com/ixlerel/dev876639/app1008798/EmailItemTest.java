/*
 * Robolectric test that runIntent, given a bare activity, starts an ACTION_SENDTO intent whose
 * mailto data and email, subject and text extras all come from the item's string resources.
 */
package com.ixlerel.dev876639.app1008798;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailItemTest {

    @Test
    public void runIntentStartsMailtoWithTheEmailStrings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Email_1604883241_18a3efc2b2().runIntent(activity);

        // Robolectric records the intent instead of launching anything, so the test inspects it
        // directly.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        String address = activity.getString(R.string.Email_1604883241_18a3efc2b2_address);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto", sent.getData().getScheme());
        // A mailto URI's scheme-specific part would include any query, so this also shows the URI
        // carries only the address.
        assertEquals(address, sent.getData().getSchemeSpecificPart());
        assertArrayEquals(new String[]{address}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.Email_1604883241_18a3efc2b2_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.Email_1604883241_18a3efc2b2_text), sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
