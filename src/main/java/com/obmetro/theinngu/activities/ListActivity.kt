/*
 * Shows one category of audio items loaded from a Firestore collection picked by the "category"
 * intent extra, and runs a bottom-sheet player backed by PlayerService. onCreate picks the
 * collection and toolbar title, wires the next, previous, download and seek controls, registers
 * for download-complete broadcasts and stores the device's music files in AppModel through
 * loadAudio. Tapping a row (onClick) stores currentList and the position in the AppModel
 * singleton, then playAudio swaps in local file paths and either starts and binds the service or,
 * once it is bound, broadcasts the new playlist. The static PlayerService.mediaPlayer is read
 * directly for the seek bar and time text, refreshed each second by updateSongTime on myHandler,
 * and onDestroy tears down the callback, the receiver and the binding.
 */
package com.obmetro.theinngu.activities

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.obmetro.theinngu.R
import com.obmetro.theinngu.adapters.ItemAdapter
import com.obmetro.theinngu.data.models.AppModel
import com.obmetro.theinngu.data.vos.AudioVO
import com.obmetro.theinngu.delegates.ItemDelegate
import com.obmetro.theinngu.services.PlayerService
import com.obmetro.theinngu.utills.ConnectivityReceiver
import com.obmetro.theinngu.utills.StorageUtil
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.Query

import org.mmtextview.components.MMTextView

class ListActivity : AppCompatActivity(), ItemDelegate, ServiceConnection {
    private lateinit var adapter: ItemAdapter
    /**
     * Index into the playing list; onClick, next and previous copy it into AppModel.position, and
     * setUpBottomSheetDisplay reads it back from there.
     */
    private var mPosition: Int = 0
    private lateinit var db: FirebaseFirestore

    /**
     * Reacts to every ACTION_DOWNLOAD_COMPLETE broadcast without comparing the id returned by
     * downloadData, hiding the download button and showing a toast near the top of the screen.
     */
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val downloadButton = findViewById<ImageButton>(R.id.btnDownload)
            downloadButton.visibility = View.GONE
            val toast = Toast.makeText(applicationContext, "Download Completed", Toast.LENGTH_LONG)
            toast.setGravity(Gravity.TOP, 25, 400)
            toast.show()
        }
    }

    private var player: PlayerService? = null
    /**
     * Built during activity construction on the main thread, so the runnables posted to it run on
     * the UI thread and may touch views.
     */
    var myHandler = Handler()

    /**
     * mediaList is the list AppModel holds for playback and stays empty until
     * setUpBottomSheetDisplay fills it; currentList holds this screen's Firestore results and is
     * what the adapter shows.
     */
    private var mediaList = ArrayList<AudioVO>()
    private var currentList = ArrayList<AudioVO>()
    private var toolbarString = ""
    private var path = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        supportActionBar!!.title = null

        // With the default of -1, or any code matching no branch, nothing is loaded and
        // toolbarString and path stay empty.
        val code = intent.getIntExtra("category", -1)
        when (code) {
            MainActivity.KYINT_SIN -> {
                toolbarString = resources.getString(R.string.kyint_sin)
                path = KYINTSINSHINTHANN
                loadDocuments(KYINTSINSHINTHANN)
            }
            MainActivity.SHU_KWAT -> {
                toolbarString = resources.getString(R.string.shu_kwat)
                path = SHUKWATSHINTANN
                loadDocuments(SHUKWATSHINTANN)
            }
            MainActivity.TAYAR_TAW -> {
                toolbarString = resources.getString(R.string.tayartawmyar)
                path = TAYARTAWMYAR
                loadDocuments(TAYARTAWMYAR)
            }
            MainActivity.PARIKAN -> {
                toolbarString = resources.getString(R.string.parigan)
                path = PARIGAN
                loadDocuments(PARIGAN)
            }
            MainActivity.DAMATAY -> {
                toolbarString = resources.getString(R.string.damataymyar)
                path = DAMATAYMYAR
                loadDocuments(DAMATAYMYAR)
            }
            MainActivity.LUNARARRPAY -> {
                toolbarString = resources.getString(R.string.lunararrpay)
                path = LUNARARRPAY
                loadDocuments(LUNARARRPAY)
            }
        }
        val title = findViewById<MMTextView>(R.id.toolbarTitle)
        title.text = toolbarString

        findViewById<ImageButton>(R.id.btnTogglePlay).setOnClickListener(PlayToggleListener(this))

        // Steps forward only while another item exists; with five items and mPosition 4 the check
        // 4 < 4 fails and the last-track toast is shown.
        findViewById<ImageButton>(R.id.ibNext).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (mPosition < mediaList.size - 1) {
                        mPosition++
                        playAudio(AppModel.getInstance().getUrls(), mPosition)
                        AppModel.getInstance().position = mPosition
                        setUpBottomSheetDisplay()
                    } else {
                        Toast.makeText(applicationContext, "This is the last track", Toast.LENGTH_SHORT).show()
                    }


                }

            })

        // Mirrors the next button: it steps back until index 0, then reports the first track.
        findViewById<ImageButton>(R.id.ibPrevious).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {

                    if (mPosition > 0) {
                        mPosition--

                        playAudio(AppModel.getInstance().getUrls(), mPosition)
                        AppModel.getInstance().position = mPosition
                        setUpBottomSheetDisplay()
                    } else {
                        Toast.makeText(applicationContext, "This is the first track", Toast.LENGTH_SHORT).show()
                    }


                }
            })

        // Downloads the item at mPosition in mediaList and disables the button so it cannot be
        // enqueued twice; setUpBottomSheetDisplay re-enables it, and the completion receiver hides
        // it.
        findViewById<ImageButton>(R.id.btnDownload).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (ConnectivityReceiver.isConnected()) {
                        val audio = mediaList[mPosition]
                        downloadData(audio)
                        val downloadButton = findViewById<ImageButton>(R.id.btnDownload)
                        downloadButton.isEnabled = false

                        Toast.makeText(applicationContext, "Start Downloading", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(applicationContext, "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039\u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1019\u103d\u102f\u1000\u102d\u102f\u103b\u1015\u1014\u1039\u101c\u100a\u1039\u1005\u1005\u1039\u1031\u1006\u1038\u1015\u102b", Toast.LENGTH_SHORT).show()
                    }

                }
            })

        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(SeekChangeListener())

        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime.
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        registerReceiver(downloadReceiver, filter)

        // Fills AppModel's local titles and paths, which playAudio matches remote urls against.
        loadAudio()
    }

    /**
     * The enqueued file is named after the url's last path segment under the public Downloads
     * directory, the name that playAudio matches local titles against. The returned value is the
     * DownloadManager id.
     */
    private fun downloadData(audioVO: AudioVO): Long {
        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(audioVO.url)
        val request = DownloadManager.Request(uri)
        request.setTitle(audioVO.title)
        request.setDescription(audioVO.url)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS, uri.lastPathSegment
        )
        return manager.enqueue(request)

    }


    /**
     * Reloads position and list from AppModel, so the sheet follows whatever the last play stored.
     * The title is set only when online or in offline mode; offline mode hides the download
     * button, online shows and enables it, and with neither the button is left as it was.
     */
    private fun setUpBottomSheetDisplay() {
        mPosition = AppModel.getInstance().position

        mediaList = AppModel.getInstance().getMediaList()

        if (ConnectivityReceiver.isConnected() || AppModel.getInstance().isOffline()) {
            findViewById<MMTextView>(R.id.bottomSheetTitle).text = mediaList[mPosition].title
        }

        if (AppModel.getInstance().isOffline()) {
            findViewById<ImageButton>(R.id.btnDownload).visibility = View.GONE
        } else if (ConnectivityReceiver.isConnected()) {
            findViewById<ImageButton>(R.id.btnDownload).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.btnDownload).isEnabled = true
        }
    }

    /**
     * The layout manager and adapter are rebuilt on every resume. The divider is added only when
     * none exists, so repeated resumes do not stack dividers. loadDocuments later appends to
     * currentList and calls notifyDataSetChanged on this adapter.
     */
    override fun onResume() {
        super.onResume()

        val dividerItemDecoration = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        findViewById<RecyclerView>(R.id.rvItems).layoutManager =
            LinearLayoutManager(
                applicationContext,
                LinearLayoutManager.VERTICAL,
                false
            )
        if (findViewById<RecyclerView>(R.id.rvItems).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.rvItems).addItemDecoration(dividerItemDecoration)
        }
        adapter = ItemAdapter(this)
        findViewById<RecyclerView>(R.id.rvItems).adapter = adapter
        adapter.setAudios(currentList, toolbarString)

        // The sheet is shown only when the service's static player exists, and the play icon, seek
        // bar and time text are synced to its current state.
        if (PlayerService.mediaPlayer != null) {
            findViewById<ConstraintLayout>(R.id.bottomSheet).visibility =
                    View.VISIBLE

            if (PlayerService.mediaPlayer.isPlaying) {
                findViewById<ImageButton>(R.id.btnTogglePlay).setImageResource(
                    R.drawable.ic_pause_black_24dp
                )
            } else {
                findViewById<ImageButton>(R.id.btnTogglePlay).setImageResource(
                    R.drawable.ic_play_arrow_black_24dp
                )
            }


            setUpBottomSheetDisplay()

            findViewById<SeekBar>(R.id.seekBar).max =
                    PlayerService.mediaPlayer.duration
            findViewById<SeekBar>(R.id.seekBar).progress =
                    PlayerService.mediaPlayer.currentPosition

            updateTime(
                PlayerService.mediaPlayer.currentPosition,
                PlayerService.mediaPlayer.duration
            )
        }

        // Removing before posting keeps repeated resumes from starting a second self-reposting
        // loop.
        myHandler.removeCallbacks(updateSongTime)
        myHandler.postDelayed(updateSongTime, 1000)
        runOnUiThread { updateSongTime }
    }

    /**
     * Called by ItemAdapter through ItemDelegate. It makes this category's list the active
     * playlist in AppModel, so next, previous and the service all work on it, and it shows the
     * pause icon before playback is confirmed.
     */
    override fun onClick(audioVO: AudioVO, position: Int) {
        mPosition = position
        AppModel.getInstance().setUrls(currentList)
        AppModel.getInstance().position = mPosition
        findViewById<ImageButton>(R.id.btnTogglePlay).setImageResource(
            R.drawable.ic_pause_black_24dp
        )
        findViewById<ConstraintLayout>(R.id.bottomSheet).visibility =
            View.VISIBLE
        playAudio(AppModel.getInstance().getUrls(), position)
        setUpBottomSheetDisplay()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item!!.itemId) {
            // The toolbar's up arrow behaves like the back key.
            android.R.id.home -> super.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // serviceBound in AppModel is what playAudio checks to choose between starting the service
        // and broadcasting to it.
        AppModel.getInstance().serviceBound = false
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The cast expects PlayerService's own LocalBinder; any other binder type throws
        // ClassCastException.
        val binder = service as PlayerService.LocalBinder
        player = binder.getService()
        AppModel.getInstance().serviceBound = true

        Toast.makeText(applicationContext, "Start playing", Toast.LENGTH_SHORT).show()

        findViewById<SeekBar>(R.id.seekBar).max =
                PlayerService.mediaPlayer.duration
        findViewById<SeekBar>(R.id.seekBar).progress =
                PlayerService.mediaPlayer.currentPosition

        myHandler.removeCallbacks(updateSongTime)
        myHandler.postDelayed(updateSongTime, 1000)
        runOnUiThread { updateSongTime }
    }

    /**
     * Reposts itself every second only while mediaPlayer exists. An IllegalStateException thrown
     * by the player is caught before the repost, which ends the loop until onResume or
     * onServiceConnected posts it again.
     */
    private val updateSongTime = object : Runnable {
        override fun run() {
            try {
                if (PlayerService.mediaPlayer != null) {
                    findViewById<SeekBar>(R.id.seekBar).max =
                            PlayerService.mediaPlayer.duration
                    findViewById<SeekBar>(R.id.seekBar).progress =
                            PlayerService.mediaPlayer.currentPosition

                    updateTime(PlayerService.mediaPlayer.currentPosition, PlayerService.mediaPlayer.duration)

                    myHandler.postDelayed(this, 1000)
                }

            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }


        }
    }

    private fun playAudio(media: ArrayList<String>, position: Int) {

        // Replace remote urls with local files whose titles match the end of the url
        val tempUrls = ArrayList<String>()
        val localTitles = AppModel.getInstance().getLocalTitles()

        // When several local titles match the end of a url, the later index overwrites the earlier
        // one, so the last match wins. For example, ".../songs/a.mp3" with local titles ["a.mp3"]
        // becomes getLocalUrl(0).
        for (i in 0..(media.size - 1)) {
            val anUrl = media[i]
            var index = -1
            for (j in 0..(localTitles.size - 1)) {
                val localTitle = localTitles[j]
                if (anUrl.endsWith(localTitle)) {
                    index = j
                }
            }
            if (index != -1) {
                val localUrl = AppModel.getInstance().getLocalUrl(index)
                tempUrls.add(localUrl)
            } else {
                tempUrls.add(anUrl)
            }
        }

        // A url without an http or https scheme is treated as a local file, so there is nothing to
        // download. For a remote url the button is shown only when connected; offline it is left
        // as it was.
        val currentUrl = tempUrls[position]
        if (!currentUrl.startsWith("http://") && !currentUrl.startsWith("https://")) {
            findViewById<ImageButton>(R.id.btnDownload).visibility = View.GONE

        } else {
            if (ConnectivityReceiver.isConnected()) {
                findViewById<ImageButton>(R.id.btnDownload).visibility = View.VISIBLE

            }
        }

        AppModel.getInstance().setCurrentUrl(currentUrl)

        // Playback needs a connection or AppModel's offline mode; otherwise a fixed message is
        // shown, and the sheet is hidden if no player exists yet.
        if (ConnectivityReceiver.isConnected() || AppModel.getInstance().isOffline()) {

            // On first play the queue is saved through StorageUtil (the AudioVO list, not the
            // resolved urls), then the service is started and bound. The started state keeps it
            // alive past an unbind until it is stopped.
            if (!AppModel.getInstance().serviceBound) {
                val storage = StorageUtil(applicationContext)
                storage.storeAudio(currentList)
                storage.storeAudioIndex(position)

                val playerIntent = Intent(applicationContext, PlayerService::class.java)
                playerIntent.putStringArrayListExtra("media", tempUrls)
                playerIntent.putExtra("pos", position)
                startService(playerIntent)
                this.bindService(playerIntent, this, Context.BIND_AUTO_CREATE)

            } else {
                // Once bound, the resolved urls and position go out as a Broadcast_PLAY_NEW_AUDIO
                // broadcast instead of a new service start.
                val broadcastIntent = Intent(Broadcast_PLAY_NEW_AUDIO)
                broadcastIntent.putExtra("media", tempUrls)
                broadcastIntent.putExtra("pos", position)
                sendBroadcast(broadcastIntent)
            }

        } else {
            Toast.makeText(applicationContext, "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039\u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1019\u103d\u102f\u1000\u102d\u102f\u103b\u1015\u1014\u1039\u101c\u100a\u1039\u1005\u1005\u1039\u1031\u1006\u1038\u1015\u102b", Toast.LENGTH_SHORT).show()
            if (PlayerService.mediaPlayer == null) {
                findViewById<ConstraintLayout>(R.id.bottomSheet).visibility =
                        View.GONE
            }
        }



    }

    override fun onDestroy() {
        super.onDestroy()
        // The ticker is removed first, so it does not keep posting updates after the activity is
        // destroyed.
        myHandler.removeCallbacks(updateSongTime)
        unregisterReceiver(downloadReceiver)
        // A bound service is unbound and also stopped here, so leaving this screen ends playback
        // it started.
        if (AppModel.getInstance().serviceBound) {
            this@ListActivity.unbindService(this)
            player!!.stopSelf()
            AppModel.getInstance().serviceBound = false
        }

    }

    /**
     * Writes the pair as "elapsed / total", each part formatted by milliSecondsToTimer, for
     * example "1:05 / 3:20".
     */
    fun updateTime(currentPosition: Int, duration: Int) {
        val currentLength = milliSecondsToTimer(currentPosition.toLong())
        val totalLength = milliSecondsToTimer(duration.toLong())
        val finalStringLength = "$currentLength / $totalLength"
        findViewById<TextView>(R.id.tvDuration).text = finalStringLength
    }

    /**
     * Hours appear only when above zero, minutes are not padded and seconds always take two
     * digits. For example, 3,725,000 ms gives 1 hour, 125,000 ms left, which is 2 minutes and 5
     * seconds, so the result is "1:2:05"; 65,000 ms gives "1:05".
     */
    private fun milliSecondsToTimer(milliseconds: Long): String {
        var finalTimerString = ""
        var secondsString = ""
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        val minutes = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
        val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()

        if (hours > 0) {
            finalTimerString = "$hours:"
        }

        if (seconds < 10) {
            secondsString = "0$seconds"
        } else {
            secondsString = "" + seconds
        }

        finalTimerString = "$finalTimerString$minutes:$secondsString"
        return finalTimerString
    }

    /**
     * Queries MediaStore for entries flagged IS_MUSIC, sorted by title, and keeps DISPLAY_NAME as
     * the title and the DATA file path as the url. A null or empty cursor stores an empty list.
     */
    private fun loadAudio() {

        val audioList = ArrayList<AudioVO>()

        val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val selection = MediaStore.Audio.Media.IS_MUSIC + "=1"
        val sortOrder =
            MediaStore.Audio.Media.TITLE + " ASC"
        val cursor: Cursor? = contentResolver.query(uri, null, selection, null, sortOrder)
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val data = cursor.getString(
                    cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
                )
                val title = cursor.getString(
                    cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)
                )
                val audioVO = AudioVO()
                audioVO.title = title
                audioVO.url = data
                audioList.add(audioVO)
            }
        }
        cursor?.close()
        AppModel.getInstance().setLocalUrls(audioList)

    }

    /**
     * Enables local persistence on the shared Firestore instance, then fetches the collection
     * ordered by the "id" field in ascending order, converting each document to an AudioVO.
     */
    private fun loadDocuments(collectionName: String) {
        db = FirebaseFirestore.getInstance()
        val settings = FirebaseFirestoreSettings.Builder()
            .setPersistenceEnabled(true)
            .build()
        db.firestoreSettings = settings

        db.collection(collectionName)
            .orderBy("id", Query.Direction.ASCENDING)
            .get()
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    for (document in it.result) {
                        val audio = document.toObject(AudioVO::class.java)
                        // Results are appended, not replacing earlier ones, to the list the
                        // adapter was given in onResume.
                        currentList.add(audio)
                    }
                    // An empty collection shows the tvEmpty label instead of an empty list.
                    if (currentList.isEmpty()) {
                        findViewById<MMTextView>(R.id.tvEmpty).visibility = View.VISIBLE
                    }
                    adapter.notifyDataSetChanged()


                } else {
                    Toast.makeText(
                        applicationContext, "Error getting documents",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // The progress bar is hidden after both success and failure.
                findViewById<ProgressBar>(R.id.pbList).visibility = View.GONE
            }

    }

    companion object {
        /**
         * Action of the broadcast that playAudio sends once the service is bound; the remaining
         * constants are the collection names onCreate chooses by category code.
         */
        const val Broadcast_PLAY_NEW_AUDIO = "com.valdioveliu.valdio.audioplayer.PlayNewAudio"
        const val KYINTSINSHINTHANN = "KyintSinShinThann"
        const val SHUKWATSHINTANN = "ShuKwatShinTannMyar"
        const val PARIGAN = "Parigan"
        const val TAYARTAWMYAR = "TayarTawMyar"
        const val DAMATAYMYAR = "DaMaTayMyar"
        const val LUNARARRPAY = "LunarArrpayTayartawMyar"
    }
}
