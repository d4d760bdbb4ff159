// Stand-in for Realm's RealmObject (Realm's core can't load on the JVM): the base of the models
// that io.realm.Realm stores. It holds no fields, so Gson sees only the model's own.
package io.realm

abstract class RealmObject
