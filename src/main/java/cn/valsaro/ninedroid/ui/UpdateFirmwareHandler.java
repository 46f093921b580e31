/*
 * Drives a FirmwareUpdateFragment's update screen from messages, as a Handler.Callback that reads
 * and sets the fragment's fields directly. Messages 1 and 10 compare the device's firmware
 * versions with the firmwareChecker's and open either the download prompt or the up-to-date
 * dialog. Messages 11 to 18 show retry, progress, failure and completion dialogs or a toast, and
 * toggle the check and release buttons.
 */
package cn.valsaro.ninedroid.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import android.view.View;
import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.UiFileUtils;
import cn.valsaro.ninedroid.view.AlertDialogBuilder;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class UpdateFirmwareHandler
  implements Handler.Callback
{
  final FirmwareUpdateFragment owner;

  UpdateFirmwareHandler(FirmwareUpdateFragment firmwareUpdateFragment)
  {
    this.owner = firmwareUpdateFragment;
  }

  /**
   * Always returns false, so the Handler treats the message as not consumed and also runs its own
   * handleMessage.
   */
  public boolean handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1:
    case 10:
      // If the handshake, a loaded checker, a ready service, an activity or its resources is
      // missing, the message is dropped with no feedback.
      if ((this.owner.handshakeDone) && (this.owner.firmwareChecker != null) && (this.owner.firmwareChecker.isLoaded()) && (this.owner.updateService != null) && (this.owner.updateService.isReady()))
      {
        // Keeps the low 12 bits of the short at offset 26 and prints them as three nibbles, so
        // 0x123 becomes "V1.2.3".
        int i = 0xFFF & this.owner.commandChannel.readShortAt(26);
        if ((this.owner.getActivity() != null) && (this.owner.getActivity().getResources() != null))
        {
          String str1 = this.owner.getActivity().getResources().getString(R.string.valsaro_version);
          str1 = str1 + "V" + String.valueOf(i >> 8 & 0xF) + "." + String.valueOf(i >> 4 & 0xF) + "." + String.valueOf(i & 0xF) + "\n";
          str1 = str1 + this.owner.getActivity().getResources().getString(R.string.valsaro_latestversion) + "V" + this.owner.firmwareChecker.getCtrlVersionText() + "\n\n";
          if (this.owner.updateService == null)
          {
            this.owner.updateInfoText.setText(str1);
          }
          else
          {
            try
            {
              // The service's log is appended below the version lines; if the file is missing, the
              // error is logged and the text view keeps its previous content.
              FileInputStream fileInputStream = new FileInputStream(this.owner.updateService.getLogFile());
              this.owner.binStream = new BufferedInputStream(fileInputStream);
              this.owner.updateInfoText.setText(str1 + UiFileUtils.readStream(this.owner.binStream));
            }
            catch (FileNotFoundException e)
            {
              Log.e("UpdateFirmwareFragment", this.owner.getString(R.string.fw_error_read_log) + " e:" + e.getMessage());
              e.printStackTrace();
            }
          }
          int k = 0xFFF & this.owner.commandChannel.readShortAt(103);
          int j = 0xFFF & this.owner.commandChannel.readShortAt(102);
          int l;
          // The fourth value comes from offset 104 only when bit 0x200 of the short at offset 29
          // is set; otherwise 65535 is passed. Note k (offset 103) precedes j (offset 102).
          if ((0x200 & this.owner.commandChannel.readShortAt(29)) != 0)
            l = 0xFFF & this.owner.commandChannel.readShortAt(104);
          else
            l = 65535;
          if (this.owner.firmwareChecker.needsUpdate(i, k, j, l))
          {
            this.owner.showDownloadConfirm();
            break;
          }
          this.owner.showLatestVersionDialog();
        }
      }
      break;
    case 11:
      this.owner.postStatusMessage(false, null);
      if (this.owner.getActivity() != null)
      {
        // The retry dialog needs an attached activity; its confirm button reruns
        // checkFirmwareVersion() and its cancel button takes no action.
        AlertDialogBuilder retryBuilder = new AlertDialogBuilder(this.owner.getActivity());
        retryBuilder.build();
        retryBuilder.setTitle(this.owner.getString(R.string.waring));
        retryBuilder.setMessage("Network happened error.Do you want try again?");
        retryBuilder.setNegativeButton(this.owner.getString(R.string.cancel), new FirmwareRetryCancelListener(this));
        retryBuilder.setPositiveButton(this.owner.getString(R.string.sure), new FirmwareRetryListener(this));
        retryBuilder.show();
        break;
      }
      Log.e("UpdateFirmwareFragment", "[handleMessage MSG_REQUEST_VERSION_FAILED] getActivity is null!");
      break;
    case 12:
      // The ProgressDialog is created lazily and reused; msg.obj must be a String or null, and
      // null keeps the previous message.
      if ((this.owner.progressDialog == null) && (this.owner.getActivity() != null))
        this.owner.progressDialog = new ProgressDialog(this.owner.getActivity());
      if (this.owner.progressDialog != null)
      {
        String str2 = (String)msg.obj;
        if (str2 != null)
          this.owner.progressDialog.setMessage(str2);
        this.owner.progressDialog.show();
      }
      break;
    case 13:
      if (this.owner.progressDialog != null)
      {
        // Nulling after cancel makes the next message 12 build a fresh dialog; repeated 13s are
        // ignored.
        this.owner.progressDialog.cancel();
        this.owner.progressDialog = null;
      }
      break;
    case 14:
      this.owner.postFailure(this.owner.getString(R.string.fw_different_device));
      break;
    case 15:
      this.owner.checkFwImage.setEnabled(true);
      this.owner.checkFwImage.setImageResource(R.drawable.btn_check_fw);
      // The release-version button is shown and enabled only for a test device; otherwise it keeps
      // its current state.
      if (this.owner.firmwareChecker.isTestDevice())
      {
        if (this.owner.releaseVersionImage.getVisibility() != 0)
          this.owner.releaseVersionImage.setVisibility(View.VISIBLE);
        this.owner.releaseVersionImage.setEnabled(true);
        this.owner.releaseVersionImage.setImageResource(R.drawable.btn_release_version);
      }
      break;
    case 16:
      // Disables both buttons and shows their pressed images, undoing message 15.
      this.owner.checkFwImage.setEnabled(false);
      this.owner.checkFwImage.setImageResource(R.drawable.check_fw_pressed);
      this.owner.releaseVersionImage.setEnabled(false);
      this.owner.releaseVersionImage.setImageResource(R.drawable.release_version_pressed);
      break;
    case 17:
      // The dialog-showing flag is cleared even when no dialog follows because the activity or
      // msg.obj text is null.
      BaseApplication.setDialogShowing(false);
      FragmentActivity fragmentActivity = this.owner.getActivity();
      String str3 = (String)msg.obj;
      if ((fragmentActivity != null) && (str3 != null))
      {
        AlertDialogBuilder doneBuilder = new AlertDialogBuilder(fragmentActivity);
        doneBuilder.build();
        doneBuilder.setTitle(this.owner.getString(R.string.title_activity_nbupdate_firmware));
        doneBuilder.setMessage(str3);
        doneBuilder.setPositiveButton(this.owner.getString(R.string.sure), new FirmwareOkListener(this));
        doneBuilder.show();
      }
      break;
    case 18:
      UiFileUtils.showToast(this.owner.getActivity(), R.string.nb_net_check);
      break;
    default:
      break;
    }
    return false;
  }
}
