// Stand-in for Realm's RealmQuery (Realm's core can't load on the JVM): finds the stored objects
// of one class.
package io.realm

class RealmQuery<E : RealmObject> internal constructor(
    private val stored: List<RealmObject>,
    private val type: Class<E>) {

    /**
     * A copy of what is stored now, oldest first.
     */
    fun findAll(): List<E> = stored.filterIsInstance(type)
}
