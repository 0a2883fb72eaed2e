/*
 * Stand-in for the Myanmar text library's MMTextView, which no package registry serves: a plain
 * TextView in the system's font.
 */
package org.mmtextview.components

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class MMTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)
