/*
 * Shows a countdown dialog that closes itself when a number of seconds has run out. WTDBuilder's
 * constructor makes a Handler on the calling thread and a tick Runnable. show() creates the
 * dialog, stores it in the builder, adds the optional dismiss listener, starts ticking one second
 * later and displays it. Each tick lowers the count and either reschedules itself and updates the
 * text, or closes the dialog and calls DialogDismissListener. dismiss() stops the ticks and closes
 * the dialog without calling that listener.
 */
package com.garmevan.express.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmevan.express.bondiexpressdriver.DialogDismissListener;
import com.garmevan.express.bondiexpressdriver.R;

public class WaitingTimeDialog extends Dialog {
    public WaitingTimeDialog(Context context) {
        super(context);
    }

    public WaitingTimeDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class WTDBuilder {
        private Context context;

        private TextView tvWTDSecond;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogDismissListener dialogDismissListener;

        /**
         * Created in the constructor without a Looper argument, so it posts to the constructing
         * thread. The constructor must run on a thread with a Looper, such as the UI thread, and
         * tick callbacks then run on that thread.
         */
        private Handler handler;
        private Runnable runnable;
        private final int TIME = 1000; // 1秒
        /**
         * Overwritten by the constructor's seconds argument. With 30, the text starts at "30",
         * each second shows one less, and the tick that reaches 0 closes the dialog about 30
         * seconds after show(). Zero or a negative value closes it on the first tick.
         */
        private int count = 30; // 倒计时的秒数
        /**
         * Assigned only by show(). The tick runnable and dismiss() both read this field, so
         * neither may run before show().
         */
        private WaitingTimeDialog dialog;

        public WTDBuilder(Context context, int seconds){
            this.context = context;
            handler = new Handler();
            this.count = seconds;
            this.runnable = new Runnable() {
                @Override
                public void run() {

                    // Each tick counts one second down. Once the count reaches zero, closes the
                    // dialog, clears any pending ticks and then notifies the listener, in that
                    // order.
                    if (--count <= 0) {
                        dialog.dismiss();
                        handler.removeCallbacksAndMessages(null);
                        if(dialogDismissListener != null)
                            dialogDismissListener.dismissResponse();
                    } else {
                        // Reposts the next tick before updating the text to the seconds left.
                        handler.postDelayed(this, TIME);
                        tvWTDSecond.setText("" + count);
                    }

                }
            };
        }

        public WaitingTimeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // This local shadows the builder's field. create() returns a new dialog without
            // storing it; show() does the storing.
            final WaitingTimeDialog dialog = new WaitingTimeDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.waitingtimedialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            tvWTDSecond = (TextView)layout.findViewById(R.id.tvWTDSecond);
            tvWTDSecond.setText(count + "");

            // Stops a touch outside the window from closing the dialog, so the countdown or an
            // explicit dismiss() is what closes it.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        public DialogInterface.OnDismissListener getDismissListener() {
            return dismissListener;
        }

        public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
        }

        public DialogDismissListener getDialogDismissListener() {
            return dialogDismissListener;
        }

        public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
            this.dialogDismissListener = dialogDismissListener;
        }

        public void show() {
            dialog = create();

            if(dismissListener != null) {
                // Wraps the caller's listener so it is told whenever the dialog closes, whether by
                // the countdown or by dismiss().
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissListener.onDismiss(dialog);
                        dialog.dismiss();
                    }
                });
            }
            // The first tick is delayed by a full second so the starting number stays on screen
            // for one second before the first decrement.
            handler.postDelayed(runnable, TIME);
            dialog.show();
        }

        public void dismiss() {
            // Pending ticks are removed first, so no queued tick can run on the closed dialog or
            // later call DialogDismissListener.
            handler.removeCallbacksAndMessages(null);
            dialog.dismiss();
        }
    }
}
