package com.obmetro.theinngu.utills

import android.app.Application

class App: Application() {

    companion object {
        private var Instance: App? = null

        fun getInstance(): App {
            if (Instance == null) Instance = App()
            return Instance!!
        }
    }

    override fun onCreate() {
        super.onCreate()
        // From here on, getInstance returns this framework-created instance.
        Instance = this
    }

}
