// Stand-in for the app's fork of me.drakeet.materialdialog.MaterialDialog (title, message, a positive
// and a negative button). Its view is built in code on a plain android.app.Dialog; any button click
// also dismisses the dialog.
package me.drakeet.materialdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialDialog {

    public static abstract class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    private final Context context;
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;
    private ButtonCallback callback;

    public MaterialDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setVisibility(View.GONE);
        messageView = new TextView(context);
        messageView.setPadding(0, pad, 0, pad);
        messageView.setVisibility(View.GONE);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(android.view.Gravity.END);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNegative(MaterialDialog.this);
                }
                dialog.dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPositive(MaterialDialog.this);
                }
                dialog.dismiss();
            }
        });
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttons);
        dialog.setContentView(root);
    }

    private static MaterialDialog setText(TextView view, CharSequence text, MaterialDialog self) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        return self;
    }

    /** Sets the title. */
    public MaterialDialog setTitle(int titleRes) {
        return setTitle(context.getText(titleRes));
    }

    /** Sets the title. */
    public MaterialDialog setTitle(CharSequence title) {
        return setText(titleView, title, this);
    }

    /** Sets the message. */
    public MaterialDialog setMessage(int messageRes) {
        return setMessage(context.getText(messageRes));
    }

    /** Sets the message. */
    public MaterialDialog setMessage(CharSequence message) {
        return setText(messageView, message, this);
    }

    /** Sets the positive button's text. */
    public MaterialDialog setPositiveButton(int textRes) {
        return setPositiveButton(context.getString(textRes));
    }

    /** Sets the positive button's text. */
    public MaterialDialog setPositiveButton(String text) {
        return setText(positiveButton, text, this);
    }

    /** Sets the negative button's text. */
    public MaterialDialog setNegativeButton(int textRes) {
        return setNegativeButton(context.getString(textRes));
    }

    /** Sets the negative button's text. */
    public MaterialDialog setNegativeButton(String text) {
        return setText(negativeButton, text, this);
    }

    /** Sets the button callback. */
    public MaterialDialog setButtonCallback(ButtonCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Sets the dismiss listener. */
    public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    /** Sets whether back and a touch outside cancel the dialog. */
    public MaterialDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /** Shows the dialog. */
    public void show() {
        dialog.show();
    }

    /** Dismisses the dialog. */
    public void dismiss() {
        dialog.dismiss();
    }

    /** Hides the negative (cancel) button. */
    public void hideNegativeButton() {
        negativeButton.setVisibility(View.GONE);
    }
}
