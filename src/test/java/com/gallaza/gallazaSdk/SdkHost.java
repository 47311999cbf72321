/*
 * A JUnit rule that plays the host app and leaves a clean state for each test. Each test gets a
 * fresh Verification to adjust, the SDK's static state is reset before it runs, and launched
 * activities and the server are torn down afterwards. A typical test changes the verification,
 * starts the server (directly or through startForResult), starts the host, launches
 * CameraPreviewActivity from the host's intent, then drives the screens by fragment tag. The
 * static waitUntil and pass advance Robolectric's main looper so delayed and cross-thread work
 * finishes.
 */
package com.gallaza.gallazaSdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings;
import com.gallaza.gallazaSdk.UI.MainActivity.CameraPreviewActivity;
import com.gallaza.standin.VerificationApiServer;
import com.gallazaSdk.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.session.SessionProvider;
import sdk.internal.data.initialagreement.repository.InitialAgreementRepositoryImpl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host app against the stand-in API server: a fresh SDK state and server per test.
 */
public class SdkHost extends ExternalResource {

    /**
     * The same value goes into the verification and into settings(), so server and SDK agree
     * unless a test passes another token.
     */
    public static final String TOKEN = "verification-token";

    /**
     * The server is built from this object only in startServer, so tests must change its fields
     * before the server starts.
     */
    public final VerificationApiServer.Verification verification = new VerificationApiServer.Verification();
    public VerificationApiServer server;
    public Activity host;
    private ActivityController<Activity> hostController;
    public CameraPreviewActivity activity;
    /**
     * Every CameraPreviewActivity controller launched, so after() can destroy whichever are still
     * alive.
     */
    private final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    /**
     * pick() positions depend on this insertion order: 0 is ID_CARD (FRONT, BACK, FACE) and 1 is
     * PASSPORT (FRONT, FACE). RU is blacklisted.
     */
    public SdkHost() {
        verification.token = TOKEN;
        verification.documentTypes.put("ID_CARD", Arrays.asList("FRONT", "BACK", "FACE"));
        verification.documentTypes.put("PASSPORT", Arrays.asList("FRONT", "FACE"));
        verification.ipCountry = "LT";
        verification.countriesBlacklist.add("RU");
    }

    @Override
    protected void before() throws Exception {
        GallazaController.gallazaError = null;
        GallazaController.processUploadCompletion = null;
        GallazaController.exitCode = null;
        GallazaController.authenticationResultResponse = null;
        setStatic(GallazaController.class, "instance", null);
        setStatic(SessionProvider.class, "session", null);
        InitialAgreementRepositoryImpl.INSTANCE.clear();
    }

    @Override
    protected void after() {
        // Destroys each launched activity that is still alive, pausing and stopping it first to
        // keep the lifecycle order. Then it stops the server and removes the property so the next
        // test cannot reach this one's server.
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        if (server != null) server.stop();
        System.clearProperty("gallaza.api.baseUrl");
    }

    /**
     * Starts the stand-in with the verification as the test set it up.
     */
    public void startServer() throws Exception {
        server = new VerificationApiServer(verification);
        System.setProperty("gallaza.api.baseUrl", server.start());
    }

    public GallazaSettings.GallazaBuilder settings() {
        return new GallazaSettings.GallazaBuilder().withAuthToken(TOKEN);
    }

    /**
     * The host starts the SDK for a result, as its activity would.
     */
    public ActivityController<CameraPreviewActivity> startForResult(GallazaSettings settings) throws Exception {
        // A test that already started the server keeps it; otherwise the server is built here from
        // the verification as the test left it.
        if (server == null) startServer();
        startHost();
        // Launches with request code 7. launchStarted then builds the activity the host's shadow
        // recorded as started.
        GallazaController.getInstance().startActivityForResult(host, 7, settings);
        return launchStarted();
    }

    public Activity startHost() {
        hostController = Robolectric.buildActivity(Activity.class).setup();
        return host = hostController.get();
    }

    /**
     * Builds and shows the CameraPreviewActivity that the host asked for; the host goes behind it.
     */
    public ActivityController<CameraPreviewActivity> launchStarted() {
        // Takes the most recent intent recorded on the host's shadow, so this must follow a call
        // that started an activity from host.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<CameraPreviewActivity> controller = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup();
        opened.add(controller);
        // Pauses and stops the host to match an activity going behind another; startHost must have
        // created hostController first.
        hostController.pause().stop();
        activity = controller.get();
        return controller;
    }

    /**
     * Runs the main looper a frame (16 ms) at a time, for requests answered on other threads, until
     * the condition holds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // Fails after 30 seconds of real time. Example: a condition met by 100 ms of delayed work
        // becomes true on the seventh round, since six rounds cover only 96 ms of looper time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            pass(16);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lets the SDK's delayed work of the next milliseconds run.
     */
    public static void pass(long millis) {
        // idleFor moves the paused looper's clock forward and runs every task due within that
        // span, so pass(0) runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads the internal settings held by the session of this activity's CameraViewModel.
     */
    public com.gallaza.idenfysdk.core.internal.settings.GallazaInternalSettings verificationSettings(CameraPreviewActivity activity) {
        return android.arch.lifecycle.ViewModelProviders.of(activity)
                .get(com.gallaza.gallazaSdk.ViewModelsCoreLogic.CameraViewModel.class).session.getSettings();
    }

    /**
     * Tags the SDK gives its screen fragments, looked up with findFragmentByTag.
     */
    public static final String CAMERA = "DocumentsCameraSessionFragment";
    public static final String DOCUMENT_RESULT = "DOCUMENT_PHOTO_RESULT_FRAGMENT";
    public static final String FACE_CAMERA = "FACE_CAMERA_SESSION_FRAGMENT";
    public static final String FACE_RESULT = "FACE_CAMERA_RESULT_FRAGMENT";
    public static final String AUTHENTICATION = "AuthenticationFragment";

    public Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Waits until the fragment is resumed, not just added, so its view exists and accepts clicks.
     */
    public void waitForScreen(String tag) {
        waitUntil(() -> fragment(tag) != null && fragment(tag).isResumed());
    }

    public void tap(String tag, int viewId) {
        waitForScreen(tag);
        fragment(tag).getView().findViewById(viewId).performClick();
    }

    public String text(String tag, int viewId) {
        return ((TextView) fragment(tag).getView().findViewById(viewId)).getText().toString();
    }

    /**
     * Taps the document type in the list, once the list shows it.
     */
    public void pick(int position) {
        // Rows exist only after the server's document types arrive. The closing pass(0) runs the
        // work the click posted.
        RecyclerView documents = activity.findViewById(R.id.documentsRecyclerView);
        waitUntil(() -> documents.getChildCount() > position);
        documents.getChildAt(position).performClick();
        pass(0);
    }

    public void takeDocumentSide() {
        // Shutter on the camera screen, then next on the photo result screen. It waits for the
        // result screen to close so the following step cannot act on it.
        tap(CAMERA, R.id.takePictureButton);
        tap(DOCUMENT_RESULT, R.id.nextButton);
        waitUntil(() -> fragment(DOCUMENT_RESULT) == null);
    }

    public void takeFace() {
        tap(FACE_CAMERA, R.id.takePictureButton);
        tap(FACE_RESULT, R.id.nextButton);
    }

    /**
     * Takes a passport (its page and the face), then lets the result be processed and polled.
     */
    public void takePassportAndWaitForTheResult() {
        // Position 1 is PASSPORT in the default verification: one document side, then the face.
        pick(1);
        takeDocumentSide();
        takeFace();
        waitForTheResult();
    }

    public void waitForTheResult() {
        // The flow counts as done once the server has logged a result request with status
        // FINISHED, whatever the verdict.
        waitUntil(() -> server.received().stream().anyMatch(line -> line.startsWith("session/result FINISHED")));
    }

    public java.util.List<String> photosReceived() {
        java.util.List<String> photos = new java.util.ArrayList<>();
        // Photo uploads in the order the server received them, for example session/photo FRONT
        // then session/photo FACE.
        for (String line : server.received()) if (line.startsWith("session/photo")) photos.add(line);
        return photos;
    }

    public boolean received(String line) {
        // Matches a whole logged line exactly, not a prefix.
        return server.received().contains(line);
    }

    /**
     * Reflection reaches private static fields. Here it sets them to null so the singletons are
     * rebuilt.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
