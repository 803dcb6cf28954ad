/*
 * Shows a bottom-anchored dialog with a date picker and a 24-hour time picker, both preset to the
 * device's current date and time. STDBuilder.show() calls the private create(), widens the window
 * to full width and displays it. On OK, the chosen values are joined into a date-time string. That
 * string is stored in selectedDateTime and only then passed to DialogListener.refreshActivity
 * before the dialog closes. Unlike the other pickers, no server-time offset or date range is
 * applied.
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
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.garmevan.express.bondiexpressdriver.DialogListener;
import com.garmevan.express.bondiexpressdriver.R;

import java.util.Calendar;

public class SelectDateTimeDialog extends Dialog {
    public SelectDateTimeDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 说明：1、选择日期时间对话框对应的 builder
     * 2、构造方法 STDBuilder(Context context, DialogListener dialogListener)
     * 3、实现监听DialogListener中的refreshActivity方法以更新相应的界面
     */
    public static class STDBuilder {
        private Context context;
        private DialogListener dialogListener;

        private Button btnSDTDCancel,btnSDTDOK;
        private TimePicker timePicker;
        private DatePicker datePicker;

        private String selectedDateTime;

        public String getSelectedDateTime() {
            return selectedDateTime;
        }

        public void setSelectedDateTime(String selectedDateTime) {
            this.selectedDateTime = selectedDateTime;
        }

        public STDBuilder(Context context, DialogListener dialogListener){
            this.context = context;
            this.dialogListener = dialogListener;
        }

        private SelectDateTimeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final SelectDateTimeDialog dialog = new SelectDateTimeDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.selectdatetimedialog, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.getWindow().setGravity(Gravity.BOTTOM);

            btnSDTDCancel = (Button)layout.findViewById(R.id.btnSDTDCancel);
            btnSDTDOK = (Button)layout.findViewById(R.id.btnSDTDOK);
            datePicker = (DatePicker)layout.findViewById(R.id.datePicker);
            timePicker = (TimePicker)layout.findViewById(R.id.timePicker);

            Calendar calendar = Calendar.getInstance();
            // Uses the device clock with no date-change listener, so no minimum or maximum date
            // limits the choice.
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

            calendar.setTimeInMillis(System.currentTimeMillis());

            // With 24-hour view on, getCurrentHour in the OK handler returns 0 to 23 without an
            // AM/PM part.
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            btnSDTDCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSDTDOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int hour = timePicker.getCurrentHour();
                    int minute = timePicker.getCurrentMinute();


                    // DatePicker months start at 0, hence the +1. %02d pads month and day, so
                    // month index 0 and day 7 give "-01-07".
                    String dateTime = String.format("%d-%02d-%02d", datePicker.getYear(),datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                    // Hour and minute are added without padding, so hour 9 and minute 5 give
                    // "9:5:00". The value is stored first so getSelectedDateTime returns it even
                    // when no listener is set.
                    setSelectedDateTime(dateTime + " " + hour + ":" + minute + ":00");


                    if(dialogListener != null) {
                        dialogListener.refreshActivity(getSelectedDateTime());
                    }
                    dialog.dismiss();
                }
            });

            return dialog;
        }

        public void show() {
            SelectDateTimeDialog sddd = create();

            WindowManager.LayoutParams lp = sddd.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            sddd.getWindow().setAttributes(lp);
            sddd.show();
        }


    }
}
