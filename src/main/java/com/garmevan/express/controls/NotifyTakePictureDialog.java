/*
 * Builds a full-screen dialog that shows an example picture, a description and two buttons.
 * Builder collects the context, image resource id, description and click listeners through its
 * constructors and setters. create() then inflates the layout, attaches a click handler only to
 * buttons that have a listener, fills in the picture and text, and makes the window slightly
 * see-through. Each listener receives the dialog itself plus BUTTON_POSITIVE or BUTTON_NEGATIVE,
 * so the caller decides whether to dismiss it.
 */
package com.garmevan.express.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevan.express.bondiexpressdriver.R;

public class NotifyTakePictureDialog extends Dialog {
    public NotifyTakePictureDialog(Context context) {
        super(context);
    }

    public NotifyTakePictureDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener okButtonClickListener;
        private DialogInterface.OnClickListener cancelButtonClickListener;
        /**
         * A drawable resource id; only values above zero are shown.
         */
        private int imageResId;
        private String description;
        private String okButtonText = "进入拍照";
        private String cancelButtonText = "取消";

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getImageResId() {
            return imageResId;
        }

        public void setImageResId(int imageResId) {
            this.imageResId = imageResId;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, int imageResId, String description) {
            this.context = context;
            this.imageResId = imageResId;
            this.description = description;
        }

        public void setOKButton(DialogInterface.OnClickListener onClickListener) {
            this.okButtonClickListener = onClickListener;
        }

        public void setCancelButton(DialogInterface.OnClickListener onClickListener) {
            this.cancelButtonClickListener = onClickListener;
        }

        public NotifyTakePictureDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the platform's full-screen, no-title black theme, so the dialog covers the
            // whole screen and does not use the app's dialog style.
            final NotifyTakePictureDialog dialog = new NotifyTakePictureDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            View layout = inflater.inflate(R.layout.notifytakepicturedialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // A button with no listener gets no click handler, so tapping it does nothing and the
            // dialog stays open.
            if(okButtonClickListener != null) {
                ((Button) layout.findViewById(R.id.btnNTPGetPicture)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the dialog, not the button view, so the listener can dismiss it
                        // directly.
                        okButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            if(cancelButtonClickListener != null) {
                ((Button) layout.findViewById(R.id.btnNTPCancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            // Only ids above zero are loaded. For zero or a negative id, a toast is shown and
            // dismiss() is called, but the dialog is still built and returned below, so a later
            // show() still displays it without a picture.
            if (imageResId > 0) {
                ((ImageView)layout.findViewById(R.id.ivNTPExamplePic)).setImageResource(imageResId);
            } else {
                Toast.makeText(context, "未传入图片资源", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            // For a null or empty description, the layout's own text in that view is left
            // unchanged.
            if(description != null && description.length() > 0) {
                ((TextView)layout.findViewById(R.id.tvNTPDescription)).setText(description);
            }
            //设置透明度

            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            //透明度
            lp.alpha = 0.9f;
            window.setAttributes(lp);
            return dialog;
        }


    }

}
