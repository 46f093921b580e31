/*
 * Wraps a Dialog with a fixed layout, used in a set order. builder() inflates the view, finds its
 * parts and creates the dialog; the setters then adjust the title and cancel behaviour;
 * addSheetItem collects rows; and show() turns the rows into views and opens the dialog. The title
 * view and the dialog stay null until builder() runs, and rows only appear once show() builds
 * them. Each row's click handler receives the row's position along with its callback.
 */
package cn.valsaro.ninedroid.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valsaro.ninedroid.R;

/**
 * Bottom action sheet: a list of item rows over a cancel row, sliding up from the screen's
 * bottom edge.
 */
public class ActionSheetBuilder {
    private Context context;
    /**
     * Package-private; created in builder().
     */
    Dialog dialog;
    private TextView titleView;        // Title text
    private TextView cancelView;       // cancel row
    private LinearLayout contentLayout; // item rows
    private ScrollView scrollView;
    /**
     * The default display, which supplies the sheet's width and the cap on the scroll height.
     */
    private Display display;
    /**
     * Null until the first addSheetItem.
     */
    private List<SheetItem> sheetItems;

    public ActionSheetBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must be called before any setter, like AlertDialogBuilder.build().
     */
    public ActionSheetBuilder builder() {
        // Inflated without a parent, so the root's layout params are not applied; the minimum
        // width below sets its width instead.
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        // The sheet spans the whole screen width.
        view.setMinimumWidth(display.getWidth());

        scrollView = (ScrollView) view.findViewById(R.id.sLayout_content);
        contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_content);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        // Hidden unless setTitle is called.
        titleView.setVisibility(View.GONE);
        cancelView = (TextView) view.findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(new DismissClickListener(this));

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // LEFT|BOTTOM gravity with zero x and y offsets pins the window to the bottom-left corner,
        // and the full-width view then fills the bottom edge.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public ActionSheetBuilder setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    public ActionSheetBuilder setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Items are shown in the order they were added; the callback gets the item's index.
     */
    public ActionSheetBuilder addSheetItem(String name, SheetColor color, ItemClickCallback listener) {
        if (sheetItems == null) {
            sheetItems = new ArrayList<SheetItem>();
        }
        sheetItems.add(new SheetItem(name, color, listener));
        return this;
    }

    /**
     * Builds one row per item. More than 7 rows are put in a scroll area half the screen high.
     */
    private void setSheetItems() {
        if (sheetItems == null || sheetItems.size() <= 0) {
            return;
        }
        int size = sheetItems.size();
        // Seven or more items cap the scroll area at half the display height, for example 960 px
        // on a 1920 px screen. Fewer items keep the layout's own height.
        if (size >= 7) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            params.height = display.getHeight() / 2;
            scrollView.setLayoutParams(params);
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // 45 dp converted to pixels and rounded: density 2.0 gives 90.5, which the cast turns into
        // 90.
        int height = (int) (45 * scale + 0.5f);
        for (int i = 0; i < size; i++) {
            SheetItem sheetItem = sheetItems.get(i);
            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);
            // The enum's value is a hex color string that Color.parseColor reads.
            textView.setTextColor(Color.parseColor(sheetItem.color.getName()));
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            // i is the position in add order, so the first item added reports 0.
            textView.setOnClickListener(new IndexedClickListener(this, sheetItem.itemClickListener, i));
            contentLayout.addView(textView);
        }
    }

    public void show() {
        // Rows are created only here, from the items added so far.
        setSheetItems();
        dialog.show();
    }

    private static class SheetItem {
        String name;
        ItemClickCallback itemClickListener;
        SheetColor color;

        SheetItem(String name, SheetColor color, ItemClickCallback itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    public enum SheetColor {
        /**
         * Each constant carries its color as a #RRGGBB string.
         */
        Blue("#037BFF");

        private String name;

        SheetColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public interface ItemClickCallback {
        void onSelected(int which);
    }
}
