/*
 * Builds one Retrofit client for the joke web service and exposes two asynchronous calls on it: a
 * random joke and a term search. Each call enqueues its request and hands the response to the
 * caller's callback. The Gson converter turns the JSON into a Joke or a SearchResult.
 */
package uk.talvaro.dadjokes.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Url
import uk.talvaro.dadjokes.realm.models.Joke

object Api {
    /**
     * Created once, on first use of Api, and shared by both calls.
     */
    private val service: ApiService = getRetrofit().create(ApiService::class.java)

    /**
     * The base URL comes from the dadjokes.api.url system property when it is set, and from the
     * built-in default otherwise.
     */
    private fun getRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(System.getProperty("dadjokes.api.url", "https://icanhazdadjoke.com/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    interface ApiService {
        @GET
        fun getRandomJoke(@Url url: String,
                          @Header("Accept") accept: String): Call<Joke>

        @GET("search")
        fun searchJokes(@Query("term") searchTerm: String,
                        @Header("Accept") accept: String = "application/json"): Call<SearchResult>
    }

    fun gson(): Gson {
        return GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
    }

    fun getRandomJoke(callback: JokeCallback) {
        service.getRandomJoke("", "application/json").enqueue(callback)
    }

    fun search(searchTerm: String, callback: Callback<SearchResult>) {
        service.searchJokes(searchTerm).enqueue(callback)
    }
}
