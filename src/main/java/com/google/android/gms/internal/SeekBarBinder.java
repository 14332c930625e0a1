package com.google.android.gms.internal;

import android.widget.SeekBar;

/** The volume bar's listener: the seek bar takes no touches while the volume is dragged. */
public class SeekBarBinder implements SeekBar.OnSeekBarChangeListener {
    private final SeekBar seekBar;
    /**
     * The seek bar's enabled state at the start of the drag, restored at its end, so a disabled
     * seek bar stays disabled.
     */
    private boolean seekBarEnabled;

    /**
     * The volume bar is not kept.
     */
    public SeekBarBinder(SeekBar volumeBar, SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void onProgressChanged(SeekBar volumeBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar volumeBar) {
        seekBarEnabled = seekBar.isEnabled();
        seekBar.setEnabled(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar volumeBar) {
        seekBar.setEnabled(seekBarEnabled);
    }
}
