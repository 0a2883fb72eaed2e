/*
 * Holds a talk's title and url, both empty until set.
 */
package com.obmetro.theinngu.data.vos

/**
 * One talk; Firestore's toObject fills it through the no-argument constructor.
 */
class AudioVO {
    var title: String = ""
    var url: String = ""
}
