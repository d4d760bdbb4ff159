/*
 * Base callback for random-joke requests: on a successful response with a body, it stores the joke
 * in AppDatabase before any subclass code runs. Each subclass must supply onFailure.
 */
package uk.talvaro.dadjokes.api

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import uk.talvaro.dadjokes.realm.AppDatabase
import uk.talvaro.dadjokes.realm.models.Joke

abstract class JokeCallback : Callback<Joke> {
    override fun onResponse(call: Call<Joke>, response: Response<Joke>) {
        if (response.isSuccessful) {
            AppDatabase.instance.saveJoke(response.body() ?: return)
        }
    }

}
