/*
 * Builds and shows an AlertDialog as soon as an instance is constructed, provided the message is
 * non-null and non-empty. Each button is added only when its label is non-null, and a click passes
 * the constructor's extra and message on to an AlertDialogListener. The first constructor takes
 * the listener as an argument, while the second uses the context itself as the listener.
 */
package app.battery;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.normetor.R;

public class AlertDialogHelper {

    private String title;
    private String message;
    private String positiveLabel;
    private String negativeLabel;
    private String neutralLabel;
    private String extra;
    private AlertDialogListener listener;
    private Context context;
    private AlertDialog dialog;

    /**
     * The listener may be null here; the buttons then only close the dialog, because each click
     * handler checks the listener before calling it.
     */
    public AlertDialogHelper(Context context, String title, String message, String positiveLabel, @Nullable String negativeLabel, @Nullable String neutralLabel, String extra, AlertDialogListener listener) {
        this.context = context;
        this.extra = extra;
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.neutralLabel = neutralLabel;
        // A null or empty message skips showDialog entirely, so no dialog appears and the dialog
        // field stays null.
        if (message != null && !message.equalsIgnoreCase(""))
            showDialog();
    }

    public AlertDialogHelper(Context context, String title, String message, String positiveLabel, @Nullable String negativeLabel, @Nullable String neutralLabel, String extra) {
        this.context = context;
        this.extra = extra;
        // The context must implement AlertDialogListener, or this cast throws ClassCastException
        // before any dialog is shown.
        this.listener = (AlertDialogListener) context;
        this.title = title;
        this.message = message;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.neutralLabel = neutralLabel;

        if (message != null && !message.equalsIgnoreCase(""))
            showDialog();
    }

    private void showDialog() {
        // The builder uses R.style.MyAlertDialogStyle; the title and message are set only when
        // they are non-null, so a null title gives a dialog with no title.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (positiveLabel != null) {
            builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onPositiveClick(extra, message);
                    }

                }
            });
        }
        if (negativeLabel != null) {
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeClick(extra, message);
                    }
                }
            });
        }

        if (neutralLabel != null) {
            builder.setNeutralButton(neutralLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNeutralClick(extra, message);
                    }
                }
            });
        }

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Each callback receives the extra string and the message exactly as they were given to the
     * constructor, which lets one listener tell apart the several dialogs it handles.
     */
    public interface AlertDialogListener {
        void onPositiveClick(String extra, String message);

        void onNegativeClick(String extra, String message);

        void onNeutralClick(String extra, String message);
    }
}
