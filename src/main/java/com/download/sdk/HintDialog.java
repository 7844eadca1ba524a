/*
 * Builds a non-cancelable hint dialog with an image, a text message, confirm and cancel buttons
 * and a close icon. Builder stores the image resource, message and two listeners. create inflates
 * the layout, applies these and returns the dialog unshown.
 */
package com.download.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class HintDialog extends Dialog {

    public HintDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public static class Builder {
        private final Context context;
        private int res;
        /**
         * No default message; without setContent the text view receives null.
         */
        private String content;
        private View.OnClickListener confirmClickListener;
        private View.OnClickListener cancelClickListener;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setImage(int res) {
            this.res = res;
            return this;
        }

        public Builder setContent(String content) {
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

        public HintDialog create() {
            // Each create call builds a fresh dialog and view, so one Builder can produce several
            // independent dialogs.
            final HintDialog dialog = new HintDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.hint_item_layout, null, false);
            dialog.setContentView(view);
            // Back presses and outside touches are disabled, so closing depends on the listeners
            // passed in.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.tran);
            Button btnCancel = view.findViewById(R.id.btnCancel);
            Button btnConfirm = view.findViewById(R.id.btnConfirm);
            TextView tvContent = view.findViewById(R.id.tvContent);
            ImageView ivIcon = view.findViewById(R.id.ivIcon);
            ImageView ivCancel = view.findViewById(R.id.ivCancel);
            btnCancel.setOnClickListener(cancelClickListener);
            btnConfirm.setOnClickListener(confirmClickListener);
            // The close icon shares the cancel listener, so both controls act the same and one
            // listener must handle clicks from either view.
            ivCancel.setOnClickListener(cancelClickListener);

            tvContent.setText(content);
            ivIcon.setImageResource(res);
            return dialog;
        }
    }
}
