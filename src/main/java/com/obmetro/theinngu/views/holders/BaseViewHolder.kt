/*
 * Common parent for list holders; bind does nothing unless a subclass overrides it.
 */
package com.obmetro.theinngu.views.holders

import android.support.v7.widget.RecyclerView
import android.view.View
import com.obmetro.theinngu.data.vos.AudioVO

abstract class BaseViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

    open fun bind(audioVO: AudioVO, category: String) {

    }

}
