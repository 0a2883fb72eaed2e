/*
 * Shows the about screen, using a collapsing toolbar as the action bar, and returns to the
 * previous screen when the toolbar's up arrow is tapped.
 */
package com.obmetro.theinngu.activities

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.MenuItem

import com.obmetro.theinngu.R

import kotlinx.android.synthetic.main.activity_founder.*

class FounderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_founder)
        setSupportActionBar(toolBar)
        // The action bar exists only after setSupportActionBar, so the title and up arrow are set
        // after that call.
        supportActionBar!!.title = this.resources.getString(R.string.about_sayardaw)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        /*
        * Setting toolbar
        * */
        collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(applicationContext, android.R.color.transparent))
        // A transparent expanded title hides the text while the header is open, so the white title
        // shows only once the toolbar collapses.
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.rgb(255, 255, 255))
    }

    /*
    * Go back when navigation back button(arrow button) is pressed
    * */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // noinspection SimplifiableIfStatement
        if (item!!.itemId == android.R.id.home) {
            // The home arrow closes this screen as the back key would. The call still falls
            // through to the superclass, and its result is returned.
            super.onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

}
