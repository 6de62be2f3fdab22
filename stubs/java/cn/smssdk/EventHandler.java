// Stand-in for the SMS verification SDK's EventHandler: told the outcome of each SMSSDK request.
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
