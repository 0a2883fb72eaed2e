/*
 * A bottom sheet dialog whose whole content is the fragment_bottom_dialog layout, inflated without
 * attaching so that the dialog adds it itself.
 */
package com.obmetro.theinngu.fragments

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obmetro.theinngu.R

/**
 * The about sheet opened from the home screen's menu.
 */
class BottomDialogFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * Each call makes a new sheet, since nothing is cached.
         */
        fun getInstance(): BottomDialogFragment = BottomDialogFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_bottom_dialog, container, false)
}
