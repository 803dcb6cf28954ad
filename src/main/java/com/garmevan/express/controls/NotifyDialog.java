/*
 * Builds a themed dialog from the notifydialog layout. The Builder's setters may be called in any
 * order to collect a title, a message and two button texts with their listeners. create then
 * inflates a fresh layout, fills the two text views and passes each button to bindButton. A button
 * with null text is hidden. Otherwise a click calls that button's listener with the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. Nothing here dismisses the dialog, so closing it is left to
 * the listener.
 */
package com.garmevan.express.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmevan.express.bondiexpressdriver.R;

/**
 * A prompt with a title, a message and up to two buttons; a button given no text is not shown.
 */
public class NotifyDialog extends Dialog {

    public NotifyDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public NotifyDialog create() {
            // Each call to create makes a new dialog and a new inflated layout. The builder can
            // therefore be reused, but the dialogs it returns share no views.
            final NotifyDialog dialog = new NotifyDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.notifydialog, null);
            // The layout is set as the content first, so the buttons found below are the ones the
            // dialog shows.
            dialog.setContentView(layout);
            ((TextView) layout.findViewById(R.id.tvNDTitle)).setText(title);
            ((TextView) layout.findViewById(R.id.tvNDMessage)).setText(message);
            // The which constant passed here is what lets one listener shared by both buttons tell
            // them apart.
            bindButton(dialog, (Button) layout.findViewById(R.id.btnNDPositive), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.btnNDNegative), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindButton(final NotifyDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button. Any other text, however short, shows it, so callers omit
            // a button by never calling its setter.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A shown button with a null listener still takes clicks but does nothing, and
                    // it leaves the dialog open.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
