/*
 * Writes the list as a JSON array string of title and url objects and the index as an int, each
 * through apply, which updates the preferences at once and writes to disk in the background.
 */
package com.obmetro.theinngu.utills

import android.content.Context
import com.obmetro.theinngu.data.vos.AudioVO
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the playing list and its index in SharedPreferences.
 */
class StorageUtil(context: Context) {

    private val preferences = context.getSharedPreferences("com.obmetro.theinngu.STORAGE", Context.MODE_PRIVATE)

    fun storeAudio(audioList: ArrayList<AudioVO>) {
        val array = JSONArray(audioList.map { JSONObject().put("title", it.title).put("url", it.url) })
        preferences.edit().putString("audioArrayList", array.toString()).apply()
    }

    fun storeAudioIndex(index: Int) {
        preferences.edit().putInt("audioIndex", index).apply()
    }
}
