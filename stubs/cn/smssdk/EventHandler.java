package cn.smssdk;

/**
 * Stand-in for Mob's SMSSDK event handler (cn.smssdk.EventHandler): registered with
 * SMSSDK.registerEventHandler, it hears the answer to each SDK call through afterEvent.
 */
public class EventHandler {

    /** event: the SDK call answered; result: -1 when done; data: that call's answer. */
    public void afterEvent(int event, int result, Object data) {
    }
}
