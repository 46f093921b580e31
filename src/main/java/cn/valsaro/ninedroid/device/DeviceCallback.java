/*
 * Reports a device operation's outcome: a result string, or an error with no details.
 */
package cn.valsaro.ninedroid.device;

public interface DeviceCallback {
    public void onFinish(String result);
    public void onError();
}
