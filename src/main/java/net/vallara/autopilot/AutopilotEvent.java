package net.vallara.autopilot;

/** Reports a topic's event to the analytics log. */
public class AutopilotEvent {

    public static void logTopicEvent(String topic, String event) {
        com.ihs.app.a.a_2.a(event, "topic", topic);
    }
}
