// Stand-in for the Autopilot remote-config service's event reporting: topic events go to the analytics log.
package net.vallara.autopilot;

/** Reports a topic's event to the analytics log. */
public class AutopilotEvent {

    public static void logTopicEvent(String topic, String event) {
        com.ihs.app.a.a_2.a(event, "topic", topic);
    }
}
