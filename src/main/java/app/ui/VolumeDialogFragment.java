/*
 * Shows a dialog with a seek bar for a volume from 0 to 100, starting at the value given to
 * newInstance, and reports the chosen value to a VolumeListener. The start value travels in the
 * fragment's arguments, which onCreateDialog reads when it builds the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.normetor.R;

/**
 * Asks for the alarm volume, 0 to 100, on a seek bar with OK and Cancel.
 */
public class VolumeDialogFragment extends DialogFragment {

    /**
     * Not stored in the arguments. If it is null when a button is pressed, the choice is dropped.
     */
    private VolumeListener listener;

    public static VolumeDialogFragment newInstance(int volume) {
        Bundle args = new Bundle();
        args.putInt("volume", volume);
        VolumeDialogFragment fragment = new VolumeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(VolumeListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SeekBar seekBar = new SeekBar(getActivity());
        seekBar.setMax(100);
        // Requires the arguments that newInstance sets; without them getArguments gives null and
        // this line throws.
        seekBar.setProgress(getArguments().getInt("volume"));
        // Both buttons report the bar's current position. Cancel sends it with ok set to false, so
        // the listener must check the flag before using the value.
        return new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                .setTitle(getResources().getString(R.string.volume_title))
                .setView(seekBar)
                .setPositiveButton(getResources().getString(android.R.string.ok),
                        (dialog, which) -> onVolumeChosen(true, seekBar.getProgress()))
                .setNegativeButton(getResources().getString(android.R.string.cancel),
                        (dialog, which) -> onVolumeChosen(false, seekBar.getProgress()))
                .create();
    }

    private void onVolumeChosen(boolean ok, int volume) {
        if (listener != null) {
            listener.onVolumeSelected(ok, volume);
        }
    }

    public interface VolumeListener {
        void onVolumeSelected(boolean ok, int volume);
    }
}
