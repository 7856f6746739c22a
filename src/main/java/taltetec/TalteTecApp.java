package taltetec;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class TalteTecApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override protected void startup() {
        // Called by the framework after launch and shows the main view.
        show(new TalteTecView(this));
    }

    /**
     * Window initialization hook; no additional configuration is done.
     */
    @Override protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of TalteTecApp
     */
    public static TalteTecApp getApplication() {
        // Returns the single instance created by launch.
        return Application.getInstance(TalteTecApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        // Creates the application instance and starts it through startup.
        launch(TalteTecApp.class, args);
    }
}
