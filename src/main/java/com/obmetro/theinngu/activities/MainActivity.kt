/*
 * Home screen. Each category label opens ListActivity with a numeric id in the "category" extra,
 * and the founder label or menu item opens FounderActivity. A floating button follows the shared
 * PlayerService.mediaPlayer: it toggles pause and resume, and updatePlayState refreshes it on
 * every resume. On resume the screen also asks once for storage read and write permission, and the
 * reply is shown in a toast.
 */
package com.obmetro.theinngu.activities

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.obmetro.theinngu.R
import com.obmetro.theinngu.fragments.BottomDialogFragment
import com.obmetro.theinngu.services.PlayerService

import kotlinx.android.synthetic.main.activity_main.*

import org.mmtextview.MMFontUtils

class MainActivity : BaseActivity() {

    /**
     * Set before the first request and never cleared, so this activity instance shows at most one
     * permission dialog; a recreated activity starts again with false.
     */
    private var permissionsRequested = false

    companion object {
        /**
         * Request code that links the reply in onRequestPermissionsResult to the request made in
         * onResume.
         */
        const val READ_EXTERNAL_STORAGE_PERMISSION = 101
        /**
         * Category ids 1 to 6 are sent to ListActivity under the "category" key; each label below
         * sends one of them.
         */
        const val KYINT_SIN = 1
        const val SHU_KWAT = 2
        const val TAYAR_TAW = 3
        const val PARIKAN = 4
        const val DAMATAY = 5
        const val LUNARARRPAY = 6
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        MMFontUtils.initMMTextView(this)
        // Clearing the title leaves the toolbar without a title on the home layout.
        supportActionBar!!.title = null

        /*
        * Show information about Sayardaw
        * */
        tvFounder.setOnClickListener {
            val founderActivity = Intent(applicationContext, FounderActivity::class.java)
            // Passes the label's text under "title"; the founder menu item below starts the same
            // screen with no extra.
            founderActivity.putExtra("title", tvFounder.text)
            startActivity(founderActivity)
        }

        /*
        * Show Thein Ngu Ton Kyint Sin list
        * */
        tvKyintSin.setOnClickListener {
            val kyintSinList = Intent(applicationContext, ListActivity::class.java)
            kyintSinList.putExtra("category", KYINT_SIN)
            startActivity(kyintSinList)
        }

        /*
        * Show Thein Ngu Ton Shu Kwat list
        * */
        tvShuKwat.setOnClickListener {
            val shuKwatList = Intent(applicationContext, ListActivity::class.java)
            shuKwatList.putExtra("category", SHU_KWAT)
            startActivity(shuKwatList)
        }

        /*
        * Show Thein Ngu Ton Tayar Taw list
        * */
        tvTayardaw.setOnClickListener {
            val tayarTawList = Intent(applicationContext, ListActivity::class.java)
            tayarTawList.putExtra("category", TAYAR_TAW)
            startActivity(tayarTawList)
        }

        /*
        * Show Thein Ngu Ton Parikan list
        * */
        tvParigan.setOnClickListener {
            val parikanList = Intent(applicationContext, ListActivity::class.java)
            parikanList.putExtra("category", PARIKAN)
            startActivity(parikanList)
        }

        /*
        * Show Thein Ngu Ton Damatay list
        * */
        tvDamatay.setOnClickListener {
            val damatayList = Intent(applicationContext, ListActivity::class.java)
            damatayList.putExtra("category", DAMATAY)
            startActivity(damatayList)
        }

        /*
        * Show Thein Ngu Ton Lunarar Rrpay list
        * */
        tvLunarArrpay.setOnClickListener {
            val lunarArrpayList = Intent(applicationContext, ListActivity::class.java)
            lunarArrpayList.putExtra("category", LUNARARRPAY)
            startActivity(lunarArrpayList)
        }

        /*
        * Floating Action Button for controlling PlayerService
        * */
        if (PlayerService.mediaPlayer != null) {
            if (PlayerService.mediaPlayer!!.isPlaying) {
                fabPlay.visibility = View.VISIBLE
                updatePlayState()
            } else {
                fabPlay.visibility = View.GONE
            }
        } else {
            fabPlay.visibility = View.GONE
        }

        fabPlay.setOnClickListener {

            // Tap while playing: pause, show the play icon, and return early so the resume branch
            // below does not start it again at once.
            if (PlayerService.mediaPlayer != null) {
                if (PlayerService.mediaPlayer!!.isPlaying) {
                    PlayerService.mediaPlayer!!.pause()
                    fabPlay.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_play_arrow_black_24dp))
                    return@setOnClickListener
                }
            }

            // Tap while not playing: seek to the current position, start, and switch to the pause
            // icon. With no player the tap does nothing.
            if (PlayerService.mediaPlayer != null) {
                PlayerService.mediaPlayer!!.seekTo(PlayerService.mediaPlayer!!.currentPosition)
                PlayerService.mediaPlayer!!.start()
                fabPlay.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_pause_black_24dp))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the button on every return, since playback may have started or stopped on
        // another screen.
        updatePlayState()

        /*
        * Check permissions
        * */
        if (!permissionsRequested && (ContextCompat.checkSelfPermission(applicationContext, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(applicationContext, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // onResume runs again when the permission dialog closes, so the request is made
                // once per screen; asking again after a denial would repeat it endlessly.
                permissionsRequested = true
                ActivityCompat.requestPermissions(this@MainActivity, arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), READ_EXTERNAL_STORAGE_PERMISSION)
        }
    }

    /*
    * Action after responding permissions request
    * */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only replies carrying the request code sent in onResume are handled; all others are
        // ignored.
        when (requestCode) {
            READ_EXTERNAL_STORAGE_PERMISSION -> {

                // Counts as granted only when both read (index 0) and write (index 1) come back
                // granted, in the order they were requested. An empty result, as when the dialog
                // is interrupted, counts as denied.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) { //granted
                    Toast.makeText(applicationContext, "Permission granted", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(applicationContext, "Permission denied!", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /*
    * Action after selecting menu items
    * */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The about item opens a bottom sheet, and the founder item opens FounderActivity without
        // a title extra. Every item then goes on to the superclass.
        when (item!!.itemId) {
            R.id.menu_about -> {

                BottomDialogFragment.getInstance().show(supportFragmentManager, "Custom bottom sheet")

            }

            R.id.menu_founder -> {
                startActivity(Intent(applicationContext, FounderActivity::class.java))
            }

        }



        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Playing: show the button with the pause icon. Player present but not playing: hide it. No
     * player: visibility is left as it was, which onCreate has already set to gone. Example:
     * pausing with the button keeps it visible with a play icon, until the next resume hides it.
     */
    private fun updatePlayState() {

        if (PlayerService.mediaPlayer != null) {
            if (PlayerService.mediaPlayer!!.isPlaying) {
                fabPlay.visibility = View.VISIBLE
                fabPlay.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_pause_black_24dp))
                return
            }
        }
        if (PlayerService.mediaPlayer != null) {

            fabPlay.visibility = View.GONE
        }

    }
}
