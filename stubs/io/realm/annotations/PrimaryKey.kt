// Stand-in for Realm's @PrimaryKey (Realm's core is a native library built for Android only and
// can't load on the JVM): marks the field that io.realm.Realm.insertOrUpdate keeps one object per.
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey
