/*
 * Realm model for a joke, keyed by a string id, holding a status code and the text.
 */
package uk.talvaro.dadjokes.realm.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Joke : RealmObject {

    constructor(joke: String) {
        this.joke = joke
    }

    constructor() {}

    @PrimaryKey
    var id: String? = null
    var status: Int = 0
    var joke: String? = null

}
