package radio.fm.web.cbien.web.business.web;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: counts the app's screens that are started, keeps the live activities for
 * Utils.closeApp and gives the application context to the static helpers.
 */
public class MyApp extends Application {

    private static Context context;
    private static int countActivityStarted = 0;
    static List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public static void activityStarted() {
        countActivityStarted++;
    }

    public static void activityStopped() {
        countActivityStarted--;
    }

    /**
     * True when none of the app's screens is started. The next screen starts before the previous
     * one stops, so moving between screens never counts as going to the background.
     */
    public static boolean isApplicationOnBackground() {
        return countActivityStarted == 0;
    }

    public static FirebaseAnalytics firebaseAnalyticstracker() {
        return FirebaseAnalytics.getInstance(context);
    }
}
