/*
 * Holds shared playback state in one process-wide instance: an online audio list, a separate local
 * list, the current URL and a position index. Callers read titles and URLs by index from whichever
 * list applies, and isOffline chooses between them using the current URL's scheme.
 */
package com.obmetro.theinngu.data.models

import com.obmetro.theinngu.data.vos.AudioVO

class AppModel {

    var position = -1
    var serviceBound = false
    private var urls = ArrayList<AudioVO>()
    private var localUrls = ArrayList<AudioVO>()
    private var currentUrl = ""

    companion object {
        private var mInstance: AppModel? = null

        fun getInstance(): AppModel {
            if (mInstance == null) mInstance = AppModel()
            return mInstance!!
        }
    }

    fun setUrls(urls: ArrayList<AudioVO>) {
        this.urls = urls
    }

    fun getUrls(): ArrayList<String> {
        return urls.map { it.url } as ArrayList<String>
    }

    fun getTitle(pos: Int) : String {
        return urls[pos].title
    }

    fun getMediaList(): ArrayList<AudioVO> {
        return urls
    }

    fun setLocalUrls(audioList: ArrayList<AudioVO>) {
        localUrls = audioList
    }

    fun getLocalTitles(): ArrayList<String>{
        return localUrls.map { it.title } as ArrayList<String>
    }

    fun setCurrentUrl(url: String){
        currentUrl = url
    }

    fun getLocalUrl(pos: Int): String{
        return localUrls[pos].url
    }

    fun isOffline(): Boolean{
        return !currentUrl.startsWith("http://") && !currentUrl.startsWith("https://")
    }

}
