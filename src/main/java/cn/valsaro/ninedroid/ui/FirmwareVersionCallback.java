/*
 * Turns the result of a firmware version lookup into the next update step. On success it hides the
 * loading view and, only for device types 1 and 2, builds a download URL and a local folder from
 * the controller version text, then adds a file name chosen by locale. It then does one of three
 * things: it posts a device-type mismatch to the UI handler, it starts step 1 through the service
 * notification, or it warns that the version is too low. Any other device type ends in an
 * unsupported-type dialog, and a load error posts handler message 11.
 */
package cn.valsaro.ninedroid.ui;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.device.StoragePaths;
import cn.valsaro.ninedroid.common.FirmwareVersionChecker;
import cn.valsaro.ninedroid.view.AlertDialogBuilder;

class FirmwareVersionCallback implements FirmwareVersionChecker.VersionCallback {
    final FirmwareUpdateFragment fragment;

    FirmwareVersionCallback(FirmwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVersionLoaded(int code, String message) {
        fragment.hideLoading();
        // Both stay null for any type other than 1 or 2, and that null later selects the
        // unsupported-type dialog.
        String strURL = null;
        String strPath = null;
        // This default is kept only when no case below overrides it.
        String fileName = StoragePaths.tempFileName;
        int deviceType = BaseApplication.getInstance().getDeviceType();
        switch (deviceType) {
            case 1:
                // When isUsingTestVersion is true the folder has no suffix; otherwise a "t" is
                // appended. For example, version text 123 gives "v123/" in the first case and
                // "v123t/" in the second.
                if (this.fragment.firmwareChecker.isUsingTestVersion()) {
                    strURL = AppConstants.valsaroDownloadDirUrl +
                            "v" + this.fragment.firmwareChecker.getCtrlVersionText() + "/";
                    // The local folder mirrors the URL folder under baseDir, so each version and
                    // suffix gets its own directory.
                    strPath = StoragePaths.baseDir +
                            "ValsaroV" + this.fragment.firmwareChecker.getCtrlVersionText() + "/";
                } else {
                    strURL = AppConstants.valsaroDownloadDirUrl +
                            "v" + this.fragment.firmwareChecker.getCtrlVersionText() + "t/";
                    strPath = StoragePaths.baseDir +
                            "ValsaroV" + this.fragment.firmwareChecker.getCtrlVersionText() + "t/";
                }

                // The version file added to the URL and the local file name both follow the UI
                // locale, so they always pair as Chinese with Chinese or English with English.
                if (this.fragment.isChineseLocale()) {
                    fileName = StoragePaths.chineseFileName;
                    strURL += AppConstants.chVersionFileName;
                } else {
                    fileName = StoragePaths.englishFileName;
                    strURL += AppConstants.egVersionFileName;
                }

                break;
            case 2:
                // Same layout as type 1, but with the One base URL and the "ValsaroOneV" folder
                // prefix.
                if (this.fragment.firmwareChecker.isUsingTestVersion()) {
                    strURL = AppConstants.valsaroOneDownloadDirUrl +
                            "v" + this.fragment.firmwareChecker.getCtrlVersionText() + "/";
                    strPath = StoragePaths.baseDir +
                            "ValsaroOneV" + this.fragment.firmwareChecker.getCtrlVersionText() + "/";
                } else {
                    strURL = AppConstants.valsaroOneDownloadDirUrl +
                            "v" + this.fragment.firmwareChecker.getCtrlVersionText() + "t/";
                    strPath = StoragePaths.baseDir +
                            "ValsaroOneV" + this.fragment.firmwareChecker.getCtrlVersionText() + "t/";
                }

                if (this.fragment.isChineseLocale()) {
                    fileName = StoragePaths.chineseFileName;
                    strURL += AppConstants.chOneVersionFileName;
                } else {
                    fileName = StoragePaths.englishFileName;
                    strURL += AppConstants.egOneVersionFileName;
                }

                break;
            // Type 3 sets no URL or path, so it reaches the unsupported-type dialog below.
            case 3:
                break;
            default:
                break;
        }

        // Both parts are needed, and in the shown switch they are set together, only by cases 1
        // and 2.
        if (strURL != null && strPath != null) {
            // If the connected device does not match this type, message 14 goes to the UI handler
            // instead of a dialog.
            if (!this.fragment.isDeviceType(deviceType))
                this.fragment.uiHandler.sendEmptyMessage(14);
            else if (this.fragment.firmwareChecker.getCtrlVersion() > 0) {
                this.fragment.currentStep = 1;
                this.fragment.updateServiceNotification(strURL, fileName, strPath);
            } else {
                // The dialog is built before its title and message are set, and shown last.
                AlertDialogBuilder lowVersionBuilder = new AlertDialogBuilder(this.fragment.getActivity());
                lowVersionBuilder.build();
                lowVersionBuilder.setTitle(this.fragment.getString(R.string.waring));
                lowVersionBuilder.setMessage(this.fragment.getString(R.string.nb_warning_version_too_low) + "(V" + this.fragment.firmwareChecker.getCtrlVersionText() + ")");
                lowVersionBuilder.show();
            }
        } else {
            // device type not supported
            String msg = this.fragment.getString(R.string.fw_error_type) + "(TYPE_ID:" + deviceType + ")" + this.fragment.getString(R.string.fw_not_support);
            AlertDialogBuilder warningBuilder = new AlertDialogBuilder(this.fragment.getActivity());
            warningBuilder.build();
            warningBuilder.setTitle(this.fragment.getString(R.string.waring));
            warningBuilder.setMessage(msg);
            warningBuilder.show();
        }
    }

    @Override
    public void onVersionError(int error, Throwable message) {
        fragment.hideLoading();
        fragment.uiHandler.sendEmptyMessage(11);
    }
}
