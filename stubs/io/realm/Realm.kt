// Stand-in for Realm (its AAR is served, but its core is a native library built for Android only
// and can't load on the JVM). It keeps the objects in memory, one store per default.realm path in
// the files folder given to init, and like Realm keeps one object per @PrimaryKey value.
package io.realm

import android.content.Context
import io.realm.annotations.PrimaryKey
import java.io.File

class Realm private constructor(private val stored: MutableList<RealmObject>) {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun <E : RealmObject> where(type: Class<E>): RealmQuery<E> = RealmQuery(stored, type)

    fun executeTransaction(transaction: Transaction) {
        transaction.execute(this)
    }

    /**
     * Replaces, in place, a stored object of the same class with the same primary key, or adds it.
     */
    fun insertOrUpdate(item: RealmObject) {
        val key = item.javaClass.declaredFields.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
        key?.isAccessible = true
        val index = stored.indexOfFirst {
            key != null && it.javaClass == item.javaClass && key.get(it) == key.get(item)
        }
        if (index >= 0) stored[index] = item else stored.add(item)
    }

    companion object {
        private val stores = HashMap<String, MutableList<RealmObject>>()
        private var defaultPath: String? = null

        @JvmStatic
        fun init(context: Context) {
            defaultPath = File(context.filesDir, "default.realm").path
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            val path = defaultPath ?: throw IllegalStateException("Call Realm.init(Context) first")
            return Realm(stores.getOrPut(path) { ArrayList() })
        }
    }
}
