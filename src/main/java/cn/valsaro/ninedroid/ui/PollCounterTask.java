/*
 * Adds one to the device fragment's shared counter on each run and calls pollStatus while the
 * count is below 200. Reaching 200 resets the counter to 0 without polling.
 */
package cn.valsaro.ninedroid.ui;

//接收数据超时计数器
class PollCounterTask implements Runnable {

    PollCounterTask(NinedroidDeviceFragment fragment) {
        this.fragment = fragment;
    }

    private final NinedroidDeviceFragment fragment;

    @Override
    public void run() {

        fragment.counter++;

        if (fragment.counter < 200) {
            fragment.pollStatus();
        } else {
            fragment.counter = 0;
        }
    }
}
