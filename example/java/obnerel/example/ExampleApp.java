package obnerel.example;

import android.app.Application;

import obnerel.core.init.KyzhSdk;

/**
 * The example game's Application: starts the SDK as a game does.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // KyzhSdk.init runs here so the SDK is ready before any activity of the game starts.
        KyzhSdk.init(this);
    }
}
