/*
 * Lazily creates one shared VerificationSession and returns that same instance on every later
 * call. The controller and application passed after the first call are ignored.
 */
package app.session;

import android.app.Application;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;

public class SessionProvider {

    private static VerificationSession session;


    public static VerificationSession getSession(GallazaController controller, Application application) {
        if (session == null) {
            session = new VerificationSession(controller,application);
        }
        return session;
    }

}
