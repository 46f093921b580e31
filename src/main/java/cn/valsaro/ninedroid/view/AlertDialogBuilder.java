/*
 * Builds and shows a custom alert dialog from an inflated layout. Callers must construct it, call
 * build(), then call setters, then call show(). build() creates the views and the Dialog with
 * every part hidden. Each setter writes its text and raises a has-flag. show() calls
 * updateButtons(), which uses those flags to reveal parts and choose button backgrounds. Button
 * clicks go through wrapper listeners that run the caller's listener and then dismiss the dialog.
 */
package cn.valsaro.ninedroid.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;

/**
 * Custom Dialog
 */
public class AlertDialogBuilder {
    private Context context;
    /**
     * Package-private so the wrapper click listeners in this package can dismiss the dialog.
     */
    Dialog dialog;
    private LinearLayout contentLayout; // main layout
    private TextView titleView;        // Title text
    private TextView messageView;      // message text
    private Button positiveButton;     // positive button
    private Button negativeButton;     // negtive button
    private ImageView dividerLine;
    private EditText inputView; // input
    private Display display;
    /**
     * The has-flags are set by the setters and read only in updateButtons(), so visibility is
     * decided at show time.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasInput = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    /**
     * Keeps the default display so build() can size the dialog to the screen width.
     */
    public AlertDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must run before any setter, setCancelable or show, since they all use the views and the
     * Dialog created here.
     */
    public AlertDialogBuilder build() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);

        // get main layout
        contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);

        // get dialog title
        titleView = (TextView) view.findViewById(R.id.txt_title);
        // Every part starts hidden; updateButtons() reveals only the parts a setter flagged.
        titleView.setVisibility(View.GONE);

        // get dialog message
        messageView = (TextView) view.findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);

        // info edit area
        inputView = (EditText) view.findViewById(R.id.edt_info);
        inputView.setVisibility(View.GONE);

        // get dialog negative button
        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);

        // get dialog positive button
        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);

        // get divider line
        dividerLine = (ImageView) view.findViewById(R.id.img_line);
        dividerLine.setVisibility(View.GONE);

        // init dialog
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // set main layout width to 0.85 screen
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    /**
     * An empty title is replaced by the placeholder "Title"; any other value, null included, goes
     * straight to setText.
     */
    public AlertDialogBuilder setTitle(String title) {
        hasTitle = true;
        if ("".equals(title)) {
            titleView.setText("Title");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * Same empty-string fallback as setTitle, with "Content" as the placeholder.
     */
    public AlertDialogBuilder setMessage(String msg) {
        hasMessage = true;
        if ("".equals(msg)) {
            messageView.setText("Content");
        } else {
            messageView.setText(msg);
        }
        return this;
    }

    /**
     * Acts directly on the dialog, so build() must already have run.
     */
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Empty text falls back to the R.string.sure label. The listener must be non-null, because the
     * wrapper calls it before dismissing.
     */
    public AlertDialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositive = true;
        if ("".equals(text)) {
            positiveButton.setText(R.string.sure);
        } else {
            positiveButton.setText(text);
        }
        positiveButton.setOnClickListener(new PositiveClickListener(this, listener));
        return this;
    }

    /**
     * Mirrors setPositiveButton, with R.string.cancel as the fallback label.
     */
    public AlertDialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        hasNegative = true;
        if ("".equals(text)) {
            negativeButton.setText(R.string.cancel);
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new NegativeClickListener(this, listener));
        return this;
    }

    /**
     * Decides the final layout from the has-flags; the four button cases below are mutually
     * exclusive.
     */
    private void updateButtons() {
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }

        if (hasInput) {
            inputView.setVisibility(View.VISIBLE);
        }

        // With no button configured, the positive button still appears, with the default label,
        // and only dismisses the dialog.
        if (!hasPositive && !hasNegative) {
            positiveButton.setText(R.string.sure);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
            positiveButton.setOnClickListener(new DefaultDismissListener(this));
        }

        // Both buttons: positive gets the right-side background, negative the left, and the
        // divider shows between them.
        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
            dividerLine.setVisibility(View.VISIBLE);
        }

        // A lone button of either kind gets the single-button background.
        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    /**
     * Visibility is applied here, so the setters may be called in any order before show().
     */
    public void show() {
        updateButtons();
        dialog.show();
    }

    /**
     * This is the only call that reveals the input field; both branches set the given hint.
     */
    public AlertDialogBuilder setInputHint(String hint) {
        hasInput = true;
        if ("".equals(hint)) {
            inputView.setHint("");
        } else {
            inputView.setHint(hint);
        }
        return this;
    }

    public String getInputText() {
        // Returns null unless setInputHint was called, even though the field exists in the layout.
        return hasInput ? inputView.getText().toString() : null;
    }
}
