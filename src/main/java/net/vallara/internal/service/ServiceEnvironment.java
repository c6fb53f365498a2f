package net.vallara.internal.service;

import android.app.Application;
import android.content.Context;

import net.vallara.api.ServiceBootstrap;

/**
 * Holds the application context of the service library and runs its module initializers.
 */
public class ServiceEnvironment {

    private static Context context;

    public static void initialize(Application application, ServiceBootstrap.ContextInitializer... initializers) {
        context = application.getApplicationContext();
        for (ServiceBootstrap.ContextInitializer initializer : initializers) {
            initializer.onInitialize(context);
        }
    }

    public static Context getContext() {
        return context;
    }
}
