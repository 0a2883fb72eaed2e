/*
 * Stand-in for Cloud Firestore, which no package registry serves: a small local document store.
 * Its documents come from the JSON file that the system property "firestore.data" names (by default
 * stubs/firestore.json): an object of collections, each an array of documents.
 */
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class FirebaseFirestore private constructor() {

    var firestoreSettings = FirebaseFirestoreSettings.Builder().build()

    fun collection(collectionPath: String) = Query(collectionPath, null)

    companion object {
        private val firestore by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance() = firestore
    }
}

/** The local store has no cache, so persistence changes nothing here. */
class FirebaseFirestoreSettings private constructor() {

    class Builder {
        fun setPersistenceEnabled(enabled: Boolean) = this

        fun build() = FirebaseFirestoreSettings()
    }
}

class Query internal constructor(private val collectionPath: String, private val orderField: String?) {

    /** Only ascending order is asked for. */
    enum class Direction { ASCENDING }

    fun orderBy(field: String, direction: Direction) = Query(collectionPath, field)

    /**
     * Answers later on the main thread, as the server does: never inside this call. A data file that
     * can't be read or parsed fails the task.
     */
    fun get(): Task<QuerySnapshot> {
        val source = TaskCompletionSource<QuerySnapshot>()
        Handler(Looper.getMainLooper()).post {
            try {
                val file = File(System.getProperty("firestore.data", "stubs/firestore.json"))
                val array = JSONObject(file.readText()).optJSONArray(collectionPath) ?: JSONArray()
                var documents = (0 until array.length()).map { array.getJSONObject(it) }
                if (orderField != null) {
                    // As on the server, documents without the field drop out of an ordered query.
                    documents = documents.filter { it.has(orderField) }
                        .sortedWith(compareBy { it.get(orderField) as Comparable<*> })
                }
                source.setResult(QuerySnapshot(documents.map { QueryDocumentSnapshot(it) }))
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }
}

/**
 * Only iteration is offered here, while the library's snapshot also has size, isEmpty and
 * getDocuments.
 */
class QuerySnapshot(private val documents: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    override fun iterator() = documents.iterator()
}

class QueryDocumentSnapshot(private val data: JSONObject) {

    /** Sets each field through the class's setter of the same name; fields without one are left out. */
    fun <T> toObject(valueType: Class<T>): T {
        val value = valueType.newInstance()
        for (field in data.keys()) {
            val setter = "set" + field.replaceFirstChar { it.uppercase() }
            // Fields without a setter are skipped here, unlike the library, which also fills a
            // public field of that name.
            valueType.methods.find { it.name == setter && it.parameterCount == 1 }?.invoke(value, data.get(field))
        }
        return value
    }
}
