/*
 * Shows a bottom-anchored date-picker dialog and passes the chosen day as a "yyyy-MM-dd" string to
 * a DialogListener. show() calls the private create(), widens the window to full width and
 * displays it. create() limits the picker to the span from the server-adjusted current time to
 * maxDays days later. It prefills the result fields with today's server date and overwrites them
 * with the picker's values when OK is tapped.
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

import com.garmevan.express.bondiexpressdriver.DialogListener;
import com.garmevan.express.bondiexpressdriver.R;
import com.garmevan.express.client.CurrentDeviceInformation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectDateDialog extends Dialog {
    public SelectDateDialog(Context context) {
        super(context);
    }

    public SelectDateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private DialogListener dialogListener = null;
        /**
         * Every constructor in the builder sets this value, so the default of 2 is replaced by the
         * caller's value.
         */
        private int maxDays = 2;

        private Button btnSDDOK,btnSDDCancel;
        private DatePicker dpSDDDate;

        private int resultYear;
        private int resultMonth;
        private int resultDayOfMonth;

        public Builder(Context context, DialogListener dialogListener, int maxDays){
            this.context = context;
            this.dialogListener = dialogListener;
            this.maxDays = maxDays;
        }

        private SelectDateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final SelectDateDialog dialog = new SelectDateDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.selectdatedialog, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.getWindow().setGravity(Gravity.BOTTOM);

            dpSDDDate = (DatePicker)layout.findViewById(R.id.dpSDDDate);
            // Device time minus the server offset, converted from seconds to milliseconds as a
            // long. This is the earliest selectable date.
            long serverTime = (new Date()).getTime() - CurrentDeviceInformation.getInstance().getSecondsDiffServerTime() * 1000L;
            dpSDDDate.setMinDate(serverTime);

            Date serverDate = new Date(serverTime);
            Calendar calTemp = Calendar.getInstance();
            calTemp.setTime(serverDate);
            // These hold the server date until OK copies the picker's values over them.
            // Calendar.MONTH is zero-based, like DatePicker's month.
            resultYear = calTemp.get(Calendar.YEAR);
            resultMonth = calTemp.get(Calendar.MONTH);
            resultDayOfMonth = calTemp.get(Calendar.DAY_OF_MONTH);

            // The 1000L keeps the product in long arithmetic, so large maxDays values cannot
            // overflow. For example, maxDays 2 adds 172,800,000 ms.
            dpSDDDate.setMaxDate(serverTime + 1000L * 60 * 60 * 24 * maxDays);

            btnSDDCancel = (Button)layout.findViewById(R.id.btnSDDCancel);
            btnSDDCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSDDOK = (Button)layout.findViewById(R.id.btnSDDOK);
            btnSDDOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar cal = Calendar.getInstance();
                    resultYear = dpSDDDate.getYear();
                    resultMonth = dpSDDDate.getMonth();
                    resultDayOfMonth = dpSDDDate.getDayOfMonth();

                    // Only year, month and day are replaced; the time of day stays at the moment
                    // the calendar was created, but the format below drops it. Both this API and
                    // DatePicker use zero-based months, so no adjustment is needed.
                    cal.set(resultYear, resultMonth, resultDayOfMonth);
                    SimpleDateFormat f = new SimpleDateFormat(
                            "yyyy-MM-dd");
                    String dateTime = f.format(cal.getTime());

                    if(dialogListener != null) {
                        dialogListener.refreshActivity(dateTime);
                    }
                    dialog.dismiss();
                }
            });
            return dialog;
        }

        public void show() {
            SelectDateDialog sdd = create();

            WindowManager.LayoutParams lp = sdd.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            sdd.getWindow().setAttributes(lp);
            sdd.show();
        }


    }
}
