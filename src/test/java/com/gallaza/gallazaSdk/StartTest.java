/*
 * Drives the SDK's entry points under Robolectric through the SdkHost rule and checks that the
 * camera preview activity opens and lists the document types. Two tests start the flow through
 * GallazaController, one with initialize then startAutentification and one with
 * startAuthentication for a result, and then launch the activity the host started. A third starts
 * the activity directly to check the splash fragment and the requests sent while loading. The last
 * recreates the activity after wiping the controller's settings, to show they come back from saved
 * state. Requests are checked as recorded lines, each a path and then a value.
 */
package com.gallaza.gallazaSdk;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings;
import com.gallaza.gallazaSdk.UI.MainActivity.CameraPreviewActivity;
import com.gallazaSdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1 (the three ways a host starts the SDK, settings surviving recreation) and job 2 (initial data).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public SdkHost sdk = new SdkHost();

    private static RecyclerView documents(CameraPreviewActivity activity) {
        return activity.findViewById(R.id.documentsRecyclerView);
    }

    private void assertDocumentTypesListed(CameraPreviewActivity activity) {
        // The adapter is null until the list is filled, so the test waits for it before counting.
        // The count of 2 must match the number of document types the test host serves.
        SdkHost.waitUntil(() -> documents(activity).getAdapter() != null);
        assertEquals(2, documents(activity).getAdapter().getItemCount());
    }

    @Test
    public void initializeThenStartAutentificationOpensTheFlowWithTheSettings() throws Exception {
        sdk.startServer();
        sdk.startHost();
        // The result callback is ignored here. initialize must run first, because
        // startAutentification gets only the host and has no settings of its own.
        GallazaController.getInstance().initialize(sdk.settings().build(), result -> { });
        GallazaController.getInstance().startAutentification(sdk.host);

        assertDocumentTypesListed(sdk.launchStarted().get());
        // The country in this request can only come from the settings stored by initialize.
        assertTrue(sdk.received("session/country lt"));
    }

    @Test
    public void startAuthenticationOpensTheFlowForAResult() throws Exception {
        sdk.startServer();
        sdk.startHost();
        GallazaController.getInstance().startAuthentication(sdk.host, 9, sdk.settings().withIssuingCountry("LV").build());

        // Only a start for a result is inspected, so a plain startActivity would leave nothing to
        // peek and the test would fail. The request code 9 is not checked.
        Intent intent = shadowOf(sdk.host).peekNextStartedActivityForResult().intent;
        assertEquals(CameraPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertDocumentTypesListed(sdk.launchStarted().get());
        // Unlike the previous test, this country comes from the settings passed directly to
        // startAuthentication.
        assertTrue(sdk.received("session/country LV"));
    }

    @Test
    public void initialDataIsLoadedBehindTheSplashAndTheDocumentTypesListed() throws Exception {
        ActivityController<CameraPreviewActivity> controller = sdk.startForResult(sdk.settings().withIssuingCountry("LT").build());
        CameraPreviewActivity activity = controller.get();
        assertEquals("Identity verification", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // The splash must be showing right after the start, before any data has arrived.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SplashScreenFragment"));

        assertDocumentTypesListed(activity);
        // The splash may still be up when the list first fills. It must be gone only after this
        // extra pass.
        SdkHost.pass(300);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SplashScreenFragment"));
        assertTrue(sdk.received("document-types"));
        assertTrue(sdk.received("partner-info"));
        assertTrue(sdk.received("country LT"));
        assertTrue(sdk.received("session/start"));
        // The device-type request can arrive after the list is shown, so the test waits for it
        // instead of asserting it at once.
        SdkHost.waitUntil(() -> sdk.received("session/device-type MOBILE_SDK"));
        assertTrue(sdk.received("session/country LT"));
    }

    @Test
    public void settingsSurviveTheActivityBeingRecreated() throws Exception {
        GallazaSettings settings = sdk.settings().withIssuingCountry("LT").build();
        ActivityController<CameraPreviewActivity> controller = sdk.startForResult(settings);
        assertDocumentTypesListed(controller.get());
        // Once the state is saved, the host's process loses its settings; only the saved state has them.
        controller.get().getLifecycle().addObserver((GenericLifecycleObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) GallazaController.getInstance().setSettings(new GallazaSettings());
        });

        // Recreation saves the instance state, destroys the activity (firing the observer that
        // blanks the controller's settings) and creates a new activity from the saved bundle.
        controller.recreate();

        // The controller itself must hold the token again, so the new activity has to put the
        // restored settings back into it rather than only use them locally.
        assertEquals(SdkHost.TOKEN, GallazaController.getInstance().getSettings().getToken());
        assertDocumentTypesListed(controller.get());
    }
}
