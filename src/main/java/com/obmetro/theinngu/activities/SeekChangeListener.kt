/*
 * Turns the user's drags on a seek bar into seekTo calls on the shared player, using progress as
 * the position in milliseconds.
 */
package com.obmetro.theinngu.activities

import android.widget.SeekBar
import com.obmetro.theinngu.services.PlayerService

/**
 * Seeks the player when the user drags the seek bar; the once-a-second updates are not the user's.
 */
class SeekChangeListener : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Without a player, the drag is a no-op.
        if (fromUser) PlayerService.mediaPlayer?.seekTo(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
