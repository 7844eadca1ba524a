/*
 * Builds a non-cancelable image dialog with a close icon and one confirm button. Builder collects
 * the image resource, button text and two click listeners. create inflates the layout, wires these
 * into a new dialog and returns it for the caller to show.
 */
package com.download.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class HeiDialog extends Dialog {

    public HeiDialog(Context context) {
        super(context,R.style.CustomDialog);
    }

    public static class Builder {
        private final Context context;
        private int res;
        /**
         * Default button label, kept unless setButtonText replaces it.
         */
        private String content = "立即体验";
        private View.OnClickListener confirmClickListener;
        private View.OnClickListener cancelClickListener;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setImage(int res) {
            this.res = res;
            return this;
        }

        public Builder setButtonText(String content) {
            this.content = content;
            return this;
        }

        public Builder setCancelClickListener(View.OnClickListener listener) {
            this.cancelClickListener = listener;
            return this;
        }

        public Builder setConfirmClickListener(View.OnClickListener listener) {
            this.confirmClickListener = listener;
            return this;
        }

        public HeiDialog create() {
            final HeiDialog dialog = new HeiDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.heihei_layout, null,false);
            dialog.setContentView(view);
            // Back presses and outside touches cannot close it, so the supplied listeners are the
            // only way out and must dismiss the dialog themselves.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.tran);
            // The close control here is an ImageView, whereas HintDialog uses a Button plus a
            // separate close icon.
            ImageView btnCancel = view.findViewById(R.id.btnCancel);
            Button btnConfirm = view.findViewById(R.id.btnConfirm);
            ImageView ivIcon = view.findViewById(R.id.ivIcon);
            btnCancel.setOnClickListener(cancelClickListener);
            btnConfirm.setOnClickListener(confirmClickListener);
            ivIcon.setImageResource(res);
            btnConfirm.setText(content);
            return dialog;
        }
    }
}
