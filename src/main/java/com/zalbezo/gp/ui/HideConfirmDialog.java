/*
 * Builds a themed confirmation dialog from a layout looked up by resource name, with OK and Cancel
 * views that pass taps on to the caller's DialogInterface listeners. Callers set listeners on the
 * nested builder and then call create(), which inflates the content, wires only the buttons whose
 * listener is set and returns the dialog without showing it.
 */
package com.zalbezo.gp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.MResource;

public class HideConfirmDialog extends Dialog {

    public HideConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    /**
     * Listeners must be set before create(). A button gets a click handler only if its listener is
     * non-null at that moment.
     */
    public static class HideConfirmDialogBuilder {
        private Context context;
        private DialogInterface.OnClickListener okListener;
        private DialogInterface.OnClickListener cancelListener;
        private HideConfirmDialog dialog;
        private View contentView;
        private TextView okButton;
        private TextView cancelButton;



        public HideConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        public HideConfirmDialogBuilder setOkListener(DialogInterface.OnClickListener listener) {
            okListener = listener;
            return this;
        }

        public HideConfirmDialogBuilder setCancelListener(DialogInterface.OnClickListener listener) {
            cancelListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog and overwrites the dialog, view and button fields. The
         * click handlers read these fields when tapped, so they report the most recently created
         * dialog. The style, layout and button ids come from MResource.getIdByName. An exception
         * inside the try is only printed, and the wiring below still runs on whatever fields were
         * set.
         */
        public HideConfirmDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            try {
                // instantiate the dialog with the custom Theme
                dialog = new HideConfirmDialog(context,
                        MResource.getIdByName(context, "style", "Dialog"));
                contentView = inflater.inflate(MResource.getIdByName(context, "layout", "dialog_hide_layout"), null);
                dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Both buttons are searched for in the inflated contentView.
                okButton = contentView.findViewById(MResource.getIdByName(context, "id", "im_hide_ok"));
                cancelButton = contentView.findViewById(MResource.getIdByName(context, "id", "im_hide_cancel"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (okListener != null) {
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap counts only when ClickGuard.isFastClick returns false for this
                        // view id. The button is then made non-clickable, so later taps on it are
                        // ignored.
                        if(!ClickGuard.isFastClick(view.getId())){
                            okButton.setClickable(false);
                            okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            }

            if (cancelListener != null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!ClickGuard.isFastClick(view.getId())) {
                            cancelButton.setClickable(false);
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            }
            // Sets the same contentView again as the window's content.
            dialog.setContentView(contentView);

            return dialog;
        }
    }
}
