package net.vallara.ads.common.utils;

/** Debug messages of the ads SDK: logged as warnings while the app is debuggable. */
public class DebugMessageHandler {

    public static void handle(String message) {
        if (ContextHolder.isDebuggable()) {
            AcbLog.warn(message);
        }
    }
}
