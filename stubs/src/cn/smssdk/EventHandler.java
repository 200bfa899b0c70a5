// Stand-in for the SMS verification SDK's cn.smssdk.EventHandler: receives the result of each SMSSDK request.
// afterEvent is called on a worker thread.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
