/*
 * Stand-in for the Myanmar text library's MMFontUtils, which no package registry serves. The
 * stand-in MMTextView keeps the system's font, so there is no font to choose or load here.
 */
package org.mmtextview

import android.content.Context

object MMFontUtils {

    fun initMMTextView(context: Context) {}
}
