/*
 * Checks that GallazaSettings, with its nested UI settings, comes back unchanged after being
 * written into an Android Parcel and read out again, under Robolectric so that Parcel works on the
 * JVM. One test sets every builder option and compares each getter after the round trip. The other
 * round-trips a default-constructed instance and checks which values stay null and which come back
 * as defaults. Both tests touch the Parcel only through roundTrip.
 */
package com.gallaza.gallazaSdk;

import android.os.Parcel;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUISettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings survive the activity being recreated as a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsParcelTest {

    private static GallazaSettings roundTrip(GallazaSettings settings) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(settings, 0);
        // Writing leaves the position at the end of the data. Without rewinding to 0,
        // readParcelable would start past everything that was written.
        parcel.setDataPosition(0);
        // The class loader of GallazaSettings lets the Parcel resolve the class name stored by
        // writeParcelable and find its CREATOR.
        GallazaSettings read = parcel.readParcelable(GallazaSettings.class.getClassLoader());
        parcel.recycle();
        return read;
    }

    @Test
    public void builtSettingsKeepEveryValue() {
        GallazaUISettings uiSettings = new GallazaUISettings.GallazaUIBuilder()
                .withTypefacePath("fonts/custom.ttf")
                .withCustomLoadingView(42)
                .withAppBarLayoutEnabled(false)
                .build();
        GallazaSettings read = roundTrip(new GallazaSettings.GallazaBuilder()
                .withAuthToken("token")
                .withCustomSelectedLocale("lt")
                .withIssuingCountry("LV")
                .withPresentInitialView(true)
                .withUISettings(uiSettings)
                .build());

        assertEquals("token", read.getToken());
        assertEquals("lt", read.getCustomLocale());
        assertEquals("LV", read.getIssuingCountry());
        // The value set through withPresentInitialView comes back through
        // getSetupAgreementFragment, so the test ties those two names to one setting.
        assertTrue(read.getSetupAgreementFragment());
        assertFalse(read.getActionBarEnabled());
        assertEquals("fonts/custom.ttf", read.getCustomFontPath());
        // The loading view 42 is set only on the UI builder, yet it must read back both from the
        // top-level getter and from the nested UI settings.
        assertEquals(Integer.valueOf(42), read.getCustomResultsViewSpinner());
        assertEquals(Integer.valueOf(42), read.getGallazaUISettings().getCustomResultsViewSpinner());
        assertFalse(read.getGallazaUISettings().isActionBarEnabled());
        // The results settings are never set in the builder, so a default with the success view
        // visible must be filled in and must survive the Parcel.
        assertTrue(read.getGallazaIdentificationResultsSettings().isSuccessResultsViewVisible());
    }

    @Test
    public void unsetValuesStayUnset() {
        GallazaSettings read = roundTrip(new GallazaSettings());

        assertNull(read.getToken());
        assertNull(read.getCustomLocale());
        assertNull(read.getIssuingCountry());
        assertNull(read.getCustomResultsViewSpinner());
        // Unlike the other unset values, the unset background reads back as -1, not null.
        assertEquals(Integer.valueOf(-1), read.getCustomBackgroundPath());
        // UI settings are never set, but a default object must still exist after the round trip,
        // while its liveness settings stay null.
        assertNotNull(read.getGallazaUISettings());
        assertNull(read.getGallazaUISettings().getGallazaLivenessUISettings());
        assertTrue(read.getActionBarEnabled());
    }
}
