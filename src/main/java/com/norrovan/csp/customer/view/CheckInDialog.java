/*
 * Dialog that shows a message, a formatted time and three buttons, and forwards the button clicks
 * to a CheckInDialogListener. The layout is inflated and the text views looked up in onCreate,
 * which the Dialog runs when it is first created or shown, so setContent and setTime work only
 * after that. The listener may be set at any time because each click reads the field then. None of
 * the buttons dismisses the dialog itself.
 */
package com.norrovan.csp.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.utils.Utils;

public class CheckInDialog extends Dialog {
    private TextView content;
    private TextView tiime;
    private CheckInDialogListener listener;
    public void setListener(CheckInDialogListener listener) {
        this.listener = listener;
    }

    public void setContent(String msg){
        content.setText(msg);
    } 
    public void setTime(long time){
       // The raw time value is handed to Utils.formatTime and the result shown as-is.
       String     timeStr = Utils.formatTime(time);
        tiime.setText(timeStr);
    }
    public CheckInDialog(Context context) {
        super(context);
    }

    public CheckInDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CheckInDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.checkin_dialog, null);
        content = (TextView)view.findViewById(R.id.todo_content);
        tiime = (TextView)view.findViewById(R.id.todo_time);
        // know_btn goes to onDissmiss, detail_btn to gotoDetail and done_btn to onFinish; with no
        // listener set the buttons do nothing.
        view.findViewById(R.id.know_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                {
                    listener.onDissmiss();
                }
            }
        });
        view.findViewById(R.id.detail_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                {
                    listener.gotoDetail();
                }
            }
        });
        view.findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                {
                    listener.onFinish();
                }
            }
        });
        setContentView(view);

    }

    public interface CheckInDialogListener{
        public void onDissmiss();
        public void gotoDetail();
        public void onFinish();
    }

}
