/*
 * Flips the shared player between playing and paused on each click and sets the toggle's icon to
 * the action the next click takes: a play arrow while paused, a pause sign while playing.
 */
package com.obmetro.theinngu.activities

import android.view.View
import android.widget.ImageButton
import com.obmetro.theinngu.R
import com.obmetro.theinngu.services.PlayerService

/**
 * Pauses or resumes the player from the bottom sheet and swaps btnTogglePlay's icon to match.
 */
class PlayToggleListener(private val listActivity: ListActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        // With no player yet, the click does nothing and the icon stays as it was.
        val player = PlayerService.mediaPlayer ?: return
        val button = listActivity.findViewById<ImageButton>(R.id.btnTogglePlay)
        if (player.isPlaying) {
            player.pause()
            button.setImageResource(R.drawable.ic_play_arrow_black_24dp)
        } else {
            player.start()
            button.setImageResource(R.drawable.ic_pause_black_24dp)
        }
    }
}
