/*
 * Feeds a RecyclerView with audio rows, inflating one item layout per holder and giving every
 * holder the same delegate so taps reach the caller. setAudios replaces the whole list and a
 * shared title, then redraws the list. Each bound row shows its audio plus that title.
 */
package com.obmetro.theinngu.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.obmetro.theinngu.R
import com.obmetro.theinngu.data.vos.AudioVO
import com.obmetro.theinngu.delegates.ItemDelegate
import com.obmetro.theinngu.views.holders.BaseViewHolder
import com.obmetro.theinngu.views.holders.ItemViewHolder

class ItemAdapter(private val mDelegate: ItemDelegate) : RecyclerView.Adapter<BaseViewHolder>() {

    private var audioList: List<AudioVO> = ArrayList()

    /**
     * Only assigned in setAudios; reading it earlier throws, which cannot happen here because no
     * rows exist before then.
     */
    private lateinit var title: String

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.view_holder_item, parent, false)
        return ItemViewHolder(view, mDelegate)
    }

    override fun getItemCount(): Int {
       return audioList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Binding cannot happen before setAudios, since the initial empty list gives a count of
        // zero.
        val vo = audioList[position]
        holder.bind(vo, title)
    }

    fun setAudios(audioList: List<AudioVO>, title: String){
        this.audioList = audioList
        this.title = title
        notifyDataSetChanged()
    }
}
