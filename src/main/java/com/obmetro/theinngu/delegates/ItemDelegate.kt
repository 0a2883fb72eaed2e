/*
 * Receives row taps, with the tapped audio and its adapter position.
 */
package com.obmetro.theinngu.delegates

import com.obmetro.theinngu.data.vos.AudioVO

interface ItemDelegate {
    fun onClick(audioVO : AudioVO, position: Int)
}
