/*
 * Shows a bottom-anchored time-picker dialog and passes the chosen time as an "HH:mm:00" string to
 * a DialogListener. show() calls the private create(), widens the window to full width and
 * displays it. OK formats the picker's values, calls refreshActivity if a listener exists and
 * dismisses; cancel only dismisses. The picker's 12- or 24-hour display is not set here, so the
 * layout decides it.
 */
package com.garmevan.express.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TimePicker;

import com.garmevan.express.bondiexpressdriver.DialogListener;
import com.garmevan.express.bondiexpressdriver.R;

public class SelectTimeDialog extends Dialog {

    public SelectTimeDialog(Context context) {
        super(context);
    }

    public SelectTimeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private DialogListener dialogListener;

        private TimePicker tpSTDTime;
        private Button btnSTDOK,btnSTDCancel;

        public Builder(Context context, DialogListener dialogListener){
            this.context = context;
            this.dialogListener = dialogListener;
        }

        private SelectTimeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final SelectTimeDialog dialog = new SelectTimeDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.selecttimedialog, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.getWindow().setGravity(Gravity.BOTTOM);

            tpSTDTime = (TimePicker) layout.findViewById(R.id.tpSTDTime);

            btnSTDCancel = (Button) layout.findViewById(R.id.btnSTDCancel);
            btnSTDCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSTDOK = (Button) layout.findViewById(R.id.btnSTDOK);
            btnSTDOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getCurrentHour returns 0 to 23 in either display mode. Values below 10 get a
                    // leading zero, so hour 23 and minute 4 give "23:04:00".
                    String time = (tpSTDTime.getCurrentHour() < 10 ? "0" + tpSTDTime.getCurrentHour(): tpSTDTime.getCurrentHour())
                            + ":" +
                            (tpSTDTime.getCurrentMinute() < 10 ? "0" +
                                    tpSTDTime.getCurrentMinute(): tpSTDTime.getCurrentMinute()) + ":00";

                    // A null listener is allowed; the dialog still closes without reporting the
                    // time.
                    if(dialogListener != null) {
                        dialogListener.refreshActivity(time);
                    }
                    dialog.dismiss();
                }
            });
            return dialog;
        }

        public void show() {
            SelectTimeDialog std = create();

            WindowManager.LayoutParams lp = std.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            std.getWindow().setAttributes(lp);
            std.show();
        }


    }
}
