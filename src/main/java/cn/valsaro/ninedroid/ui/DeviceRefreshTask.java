/*
 * A Runnable that, when run, calls openSettings on the NinedroidDeviceFragment it was built with.
 */
package cn.valsaro.ninedroid.ui;

class DeviceRefreshTask implements Runnable {

    DeviceRefreshTask(NinedroidDeviceFragment fragment) {
        this.fragment = fragment;
    }

    private final NinedroidDeviceFragment fragment;

    @Override
    public void run() {
        fragment.openSettings();
    }
}
