/*
 * Reports whether the device is online through the app instance's ConnectivityManager. Having no
 * active network gives false, because the null-safe call yields null and null is not true.
 */
package com.obmetro.theinngu.utills

import android.content.Context
import android.net.ConnectivityManager

object ConnectivityReceiver {

    /**
     * Whether the app's ConnectivityManager has a connected active network.
     */
    fun isConnected(): Boolean {
        val manager = App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
