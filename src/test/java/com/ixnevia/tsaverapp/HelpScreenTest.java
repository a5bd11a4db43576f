package com.ixnevia.tsaverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.ixnevia.tsaverapp.ui.HowDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {
    @Test
    public void helpScreenShowsItsTitle() {
        HowDownloadActivity activity = Robolectric.buildActivity(HowDownloadActivity.class).setup().get();
        assertEquals(activity.getString(R.string.how_to_download), activity.getSupportActionBar().getTitle());
        assertNotNull(activity.findViewById(R.id.main));
    }

    @Test
    public void drawablesUsedByNumberResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("drawable", context.getResources().getResourceTypeName(2131623936));
        assertNotNull(ContextCompat.getDrawable(context, 2131623936));
        assertNotNull(ContextCompat.getDrawable(context, 2131623937));
    }
}
