package com.obmetro.theinngu.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/*
* Prototype for adding common behavior for all activities.
*
* */
open class BaseActivity : AppCompatActivity() {

    /**
     * Subclasses call super.onCreate first, so behavior added here reaches every activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
}
