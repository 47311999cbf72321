/*
 * Runs a complete host-app launch under Robolectric and prints what happens instead of asserting
 * it. A VerificationApiServer is configured with two document types and its address is handed to
 * the SDK through the gallaza.api.baseUrl system property. A bare Activity then calls
 * startActivityForResult, and CameraPreviewActivity is built from the intent it fired. Once the
 * document list has rows, the test prints the toolbar title, the listed types, the current screen
 * and the server's request log. Last, it renders the window into a PNG file.
 */
package com.gallaza.gallazaSdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings;
import com.gallaza.gallazaSdk.UI.MainActivity.CameraPreviewActivity;
import com.gallaza.standin.VerificationApiServer;
import com.gallazaSdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays a host app that starts the SDK against the stand-in API server, then prints
 * what the SDK shows and what the server received, and saves a screenshot (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void hostStartsTheSdk() throws Exception {
        // Each documentTypes entry maps a type to the steps captured for it. The same token is
        // passed to withAuthToken below, so host and server agree.
        VerificationApiServer.Verification verification = new VerificationApiServer.Verification();
        verification.token = "example-token";
        verification.documentTypes.put("ID_CARD", Arrays.asList("FRONT", "BACK", "FACE"));
        verification.documentTypes.put("PASSPORT", Arrays.asList("FRONT", "FACE"));
        verification.ipCountry = "LT";
        VerificationApiServer server = new VerificationApiServer(verification);
        // start() returns the server's address, which is passed to the SDK through this property
        // before the SDK is started.
        System.setProperty("gallaza.api.baseUrl", server.start());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GallazaSettings settings = new GallazaSettings.GallazaBuilder()
                .withAuthToken(verification.token)
                .withIssuingCountry("LT")
                .build();
        // Robolectric does not launch the requested activity itself. The host's shadow records the
        // intent, and that intent is used to build and set up CameraPreviewActivity by hand.
        GallazaController.getInstance().startActivityForResult(host, 1, settings);
        CameraPreviewActivity sdk = Robolectric.buildActivity(CameraPreviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        RecyclerView documents = sdk.findViewById(R.id.documentsRecyclerView);
        // Rows appear only after the server's answer arrives on another thread, so the looper is
        // stepped until one exists. Then one more second of delayed work runs before anything is
        // read.
        SdkHost.waitUntil(() -> documents.getChildCount() > 0);
        SdkHost.pass(1000);

        System.out.println("Toolbar title: " + ((TextView) sdk.findViewById(R.id.toolbar_title)).getText());
        // Each RecyclerView child is cast to TextView, so this loop expects every row to be a bare
        // text view.
        for (int i = 0; i < documents.getChildCount(); i++) {
            System.out.println("Document type listed: " + ((TextView) documents.getChildAt(i)).getText());
        }
        // An empty fragment list means the activity is still on its own document type list.
        // Otherwise the first fragment's class name identifies the screen.
        System.out.println("Screen: " + (sdk.getSupportFragmentManager().getFragments().isEmpty() ? "the document type list"
                : sdk.getSupportFragmentManager().getFragments().get(0).getClass().getSimpleName()));
        for (String request : server.received()) {
            System.out.println("Stand-in received: " + request);
        }

        View screen = sdk.getWindow().getDecorView();
        // The bitmap takes the decor view's current width and height, and the view draws itself
        // into it through a Canvas.
        Bitmap screenshot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(screenshot));
        // FileOutputStream does not create directories, so target/ must already exist. The quality
        // value 100 has no effect on lossless PNG output.
        try (FileOutputStream out = new FileOutputStream("target/host-app-screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/host-app-screenshot.png");
        server.stop();
    }
}
