/*
 * Shows a bottom-anchored dialog with a calendar and a 24-hour time picker, and passes the chosen
 * moment as a "yyyy-MM-dd HH:mm:00" string to a DialogListener. show() is the only entry point: it
 * calls the private create(), stretches the window to full width and displays it. create() limits
 * the calendar to the span from the server-adjusted current time to three days later. Confirming
 * calls refreshActivity and then dismisses; cancelling only dismisses.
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
import android.widget.CalendarView;
import android.widget.TimePicker;

import com.garmevan.express.bondiexpressdriver.DialogListener;
import com.garmevan.express.bondiexpressdriver.R;
import com.garmevan.express.client.CurrentDeviceInformation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectCustomDateTimeDialog extends Dialog {
    public SelectCustomDateTimeDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogListener dialogListener;
        /**
         * These are updated by the time-change listener, but the OK handler reads the picker
         * directly, so they do not affect the result.
         */
        private int hour = 0,minute = 0;

        private Button btnSCDDOK,btnSCDDCancel;
        private CalendarView cvSCDDDate;
        private TimePicker tpSCDDTime;

        private int year;
        private int month;
        private int day;
        private String selectedDate;
        private String selectedTime;

        public String getSelectedDate() {
            return selectedDate;
        }

        public void setSelectedDate(String selectedDate) {
            this.selectedDate = selectedDate;
        }

        public String getSelectedTime() {
            return selectedTime;
        }

        public void setSelectedTime(String selectedTime) {
            this.selectedTime = selectedTime;
        }

        public Builder(Context context, DialogListener dialogListener){
            this.context = context;
            this.dialogListener = dialogListener;
        }

        /**
         * Each call builds a new dialog and reassigns the builder's view fields, so the click
         * handlers always refer to the views of the most recent dialog.
         */
        private SelectCustomDateTimeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final SelectCustomDateTimeDialog dialog = new SelectCustomDateTimeDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.selectcustomdatetimedialog, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            btnSCDDCancel = (Button) layout.findViewById(R.id.btnSCDDCancel);
            btnSCDDCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSCDDOK = (Button)layout.findViewById(R.id.btnSCDDOK);
            btnSCDDOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleDateFormat f = new SimpleDateFormat(
                            "yyyy-MM-dd");
                    // cvSCDDDate and tpSCDDTime are assigned further down in create(). This works
                    // because the handler runs only on a click, after create() has finished.
                    // getDate() gives the selected day in milliseconds, formatted in the device's
                    // default time zone.
                    String dateTime = f.format(cvSCDDDate.getDate());
                    // Hours and minutes below 10 get a leading zero, so hour 7 and minute 5
                    // produce "07:05:00". Seconds are always ":00".
                    dateTime += " " + (tpSCDDTime.getCurrentHour() < 10 ? "0" + tpSCDDTime.getCurrentHour(): tpSCDDTime.getCurrentHour())
                            + ":" +
                            (tpSCDDTime.getCurrentMinute() < 10 ? "0" +
                                    tpSCDDTime.getCurrentMinute(): tpSCDDTime.getCurrentMinute()) + ":00";

                    if(dialogListener != null) {
                        dialogListener.refreshActivity(dateTime);
                    }
                    dialog.dismiss();
                }
            });

            cvSCDDDate = (CalendarView)layout.findViewById(R.id.cvSCDDDate);
            // Subtracts the server offset, converted from seconds to milliseconds with a long
            // multiply, from device time. For example, an offset of 5 removes 5000 ms.
            long serverTime = (new Date()).getTime() - CurrentDeviceInformation.getInstance().getSecondsDiffServerTime() * 1000L;
            cvSCDDDate.setMinDate(serverTime);
            // 1000*60*60*24*3 = 259,200,000 ms, which is three days and still fits in an int
            // before being added to the long.
            cvSCDDDate.setMaxDate(serverTime + 1000 * 60 * 60 * 24 * 3);


            tpSCDDTime  = (TimePicker)layout.findViewById(R.id.tpSCDDTime);
            // Set explicitly so the picker shows hours 0 to 23, which is the range the OK handler
            // pads and formats.
            tpSCDDTime.setIs24HourView(true);
            tpSCDDTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    hour = hourOfDay;
                    Builder.this.minute = minute;
                }
            });


            return dialog;
        }

        public void show() {
            SelectCustomDateTimeDialog scddd = create();
            WindowManager.LayoutParams lp = scddd.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            scddd.getWindow().setAttributes(lp);
            scddd.show();
        }


    }
}
