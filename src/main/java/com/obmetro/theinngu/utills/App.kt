/*
 * Application subclass that stores itself on creation, so getInstance can return the running
 * application object from anywhere.
 */
package com.obmetro.theinngu.utills

import android.app.Application

class App: Application() {

    companion object {
        private var mInstance: App? = null

        fun getInstance(): App {
            if (mInstance == null) mInstance = App()
            return mInstance!!
        }
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this
    }

}
