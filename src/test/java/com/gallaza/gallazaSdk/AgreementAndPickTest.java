/*
 * Drives the SDK through its test host under Robolectric. One path starts an agreement screen
 * without an issuing country; the others pick documents with the camera granted or refused. Each
 * test checks what the host received and which fragments are present.
 */
package com.gallaza.gallazaSdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallaza.gallazaSdk.UI.CountriesSelectionView.CountryItem;
import com.gallaza.gallazaSdk.UI.MainActivity.CameraPreviewActivity;
import com.gallazaSdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3 (the initial agreement) and job 4's pick (the document type, behind the camera permission).
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementAndPickTest {

    @Rule
    public SdkHost sdk = new SdkHost();

    /**
     * Starting without an issuing country brings up the agreement. Waiting for the list's adapter
     * lets rows be read and clicked, and the host then passes 300 more.
     */
    private CameraPreviewActivity startWithAgreement() throws Exception {
        CameraPreviewActivity activity = sdk.startForResult(sdk.settings().build()).get();
        SdkHost.waitUntil(() -> activity.findViewById(R.id.countriesListView) != null
                && ((ListView) activity.findViewById(R.id.countriesListView)).getAdapter() != null);
        SdkHost.pass(300);
        return activity;
    }

    /**
     * Grants the permission on Robolectric's shadow of the application; the refusal test leaves
     * this out.
     */
    static void allowCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Depth-first search for a TextView whose text equals the given one, counted only when
     * isShown, so the view and every ancestor must be visible. A hidden match does not stop the
     * search among its siblings.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void agreeingWithACountryPickedSendsItAndOpensDocumentSelection() throws Exception {
        allowCamera();
        CameraPreviewActivity activity = startWithAgreement();
        ListView countries = activity.findViewById(R.id.countriesListView);
        assertEquals("LT", ((CountryItem) countries.getItemAtPosition(0)).getCountryCode());

        // Scans for LV's row. LV must be in the list, or getItemAtPosition runs past its end.
        int latvia = 0;
        while (!((CountryItem) countries.getItemAtPosition(latvia)).getCountryCode().equals("LV")) latvia++;
        // Goes through the list's item click listener, which passes the row to the selection view
        // model before agree is tapped.
        countries.performItemClick(countries, latvia, latvia);
        activity.findViewById(R.id.agreeButton).performClick();

        SdkHost.waitUntil(() -> sdk.received("session/country LV"));
        SdkHost.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("InitialAgreementFragment") == null);
        assertTrue(sdk.verificationSettings(activity).isInitialViewClosed());
        // Pick 0 is the ID card. Leaving the camera takes a back press and ResultsTest.answerYes,
        // and a further back press brings the agreement screen back.
        sdk.pick(0);
        SdkHost.waitUntil(() -> sdk.received("session/document-type ID_CARD"));
        sdk.activity.onBackPressed();
        ResultsTest.answerYes();
        SdkHost.waitUntil(() -> sdk.fragment(SdkHost.CAMERA) == null);

        activity.onBackPressed();
        SdkHost.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("InitialAgreementFragment") != null);
    }

    @Test
    public void agreeingWithNoCountryPickedAsksForTheCountry() throws Exception {
        CameraPreviewActivity activity = startWithAgreement();

        // With no country picked, validation keeps the screen open and shows its message.
        activity.findViewById(R.id.agreeButton).performClick();

        assertTrue(shows(activity.getWindow().getDecorView(), "Select your document's issuing country"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("InitialAgreementFragment"));
        assertFalse(sdk.verificationSettings(activity).isInitialViewClosed());

        // A back press on the agreement screen asks "Abort identification?" in a dialog rather
        // than leaving.
        activity.onBackPressed();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Abort identification?"));
    }

    @Test
    public void aPickWithTheCameraAllowedStartsTheCapture() throws Exception {
        allowCamera();
        // With the issuing country in the settings, the test picks a document type at once; pick 1
        // is the passport.
        CameraPreviewActivity activity = sdk.startForResult(sdk.settings().withIssuingCountry("LT").build()).get();
        SdkHost.pass(300);

        sdk.pick(1);

        SdkHost.waitUntil(() -> sdk.received("session/document-type PASSPORT"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DocumentsCameraSessionFragment"));
    }

    @Test
    public void aPickWithTheCameraRefusedShowsItsMessage() throws Exception {
        CameraPreviewActivity activity = sdk.startForResult(sdk.settings().withIssuingCountry("LT").build()).get();
        SdkHost.pass(300);

        sdk.pick(0);
        // A camera denial reaches the activity's permission callback, so the second pick shows the
        // settings message and the camera never opens.
        activity.onRequestPermissionsResult(44444, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        sdk.pick(0);

        assertTrue(shows(activity.getWindow().getDecorView(), "Allow the camera in the app's settings to continue"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DocumentsCameraSessionFragment"));
        assertFalse(sdk.received("session/document-type ID_CARD"));
    }
}
