/*
 * Public entry point that passes the Application and any ContextInitializer callbacks to
 * ServiceEnvironment, which sets up the service.
 */
package net.vallara.api;

import android.app.Application;
import android.content.Context;

import net.vallara.internal.service.ServiceEnvironment;

public class ServiceBootstrap {
    public static void initialize(Application application, ContextInitializer... initializers) {
        ServiceEnvironment.initialize(application, initializers);
    }

    public interface ContextInitializer {
        void onInitialize(Context context);
    }
}
