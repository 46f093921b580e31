// Stand-in for the share service's share sheet (cn.sharesdk.onekeyshare.OnekeyShare): keeps what is set and shows an ACTION_SEND chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OnekeyShare {
    private boolean ssoDisabled, silent, dialogMode;
    private int notificationIcon;
    private String notificationTitle, title, titleUrl, text, comment, site, siteUrl;
    private View viewToShare;

    public void disableSSOWhenAuthorize() { ssoDisabled = true; }

    public void setNotification(int icon, String title) { notificationIcon = icon; notificationTitle = title; }

    public void setTitle(String title) { this.title = title; }

    public void setTitleUrl(String url) { titleUrl = url; }

    public void setText(String text) { this.text = text; }

    /** The view whose screenshot goes with the share. */
    public void setViewToShare(View view) { viewToShare = view; }

    public void setComment(String comment) { this.comment = comment; }

    public void setSite(String site) { this.site = site; }

    public void setSiteUrl(String url) { siteUrl = url; }

    public void setSilent(boolean silent) { this.silent = silent; }

    public void setDialogMode() { dialogMode = true; }

    /** Starts a chooser for ACTION_SEND with the title, the text and the title URL, and the view's screenshot when a view was given. */
    public void show(Context context) {
        // Comment, site, site URL, notification, silent, dialog mode and the SSO setting are
        // stored but never read here; the share service's own sheet applies them.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        if (title != null) send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text) + (titleUrl == null ? "" : "\n" + titleUrl));
        Uri image = viewToShare == null ? null : screenshot(context, viewToShare);
        if (image != null) {
            send.setType("image/png").putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** Draws the view into a bitmap and writes it as a PNG in the app's cache folder; null when that fails. */
    private Uri screenshot(Context context, View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        File file = new File(context.getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? Uri.fromFile(file) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
