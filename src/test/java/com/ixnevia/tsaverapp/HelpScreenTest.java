/*
 * Checks that HowDownloadActivity, once set up, titles its action bar with the how_to_download
 * string and inflates a layout containing R.id.main.
 */
package com.ixnevia.tsaverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixnevia.tsaverapp.ui.HowDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {
    @Test
    public void helpScreenShowsItsTitle() {
        HowDownloadActivity activity = Robolectric.buildActivity(HowDownloadActivity.class).setup().get();
        assertEquals(activity.getString(R.string.how_to_download), activity.getSupportActionBar().getTitle());
        assertNotNull(activity.findViewById(R.id.main));
    }
}
