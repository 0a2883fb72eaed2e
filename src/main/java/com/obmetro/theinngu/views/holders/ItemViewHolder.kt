/*
 * Shows one audio's title and a category label in a list row and forwards taps on the row to the
 * delegate. bind must run before any tap, because the click handler reads the audio that bind
 * stores.
 */
package com.obmetro.theinngu.views.holders

import android.view.View
import com.obmetro.theinngu.R
import com.obmetro.theinngu.data.vos.AudioVO
import com.obmetro.theinngu.delegates.ItemDelegate
import org.mmtextview.components.MMTextView

class ItemViewHolder(itemView: View?, private var mDelegate: ItemDelegate?) : BaseViewHolder(itemView), View.OnClickListener {

    private lateinit var mAudioVO: AudioVO

    init {
        itemView!!.setOnClickListener(this) //on item click, send click event to delegate
    }

    /**
     * adapterPosition is read at tap time, so it reflects any moves since the row was bound.
     */
    override fun onClick(v: View?) {
        //notify Delegate when ViewHolder is clicked
        mDelegate!!.onClick(mAudioVO, this.adapterPosition)
    }

    override fun bind(audioVO: AudioVO, category: String) {
        this.mAudioVO = audioVO

        if (audioVO.title != null) {
            itemView.findViewById<MMTextView>(R.id.tvTitle).text = audioVO.title
        }

        itemView.findViewById<MMTextView>(R.id.tvCategory).text = category
    }
}
