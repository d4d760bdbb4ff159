// Stand-in for the joke service that uk.talvaro.dadjokes.api.Api calls (https://icanhazdadjoke.com/,
// not reachable here): a small HTTP server on loopback with a few jokes of its own, answering in
// JSON as Api asks (Accept: application/json). GET / gives one random joke {id, joke, status};
// GET /search?term=... gives {results: [jokes whose text holds the term, ignoring case], status}.
// Runs on its own too: main(port), 8080 when no port is given.
package jokeservice

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class JokeService(port: Int = 0) {
    private val jokes = listOf(
        "What do you call a fish with no eyes? A fsh.",
        "I'm reading a book about anti-gravity. It's impossible to put down.",
        "Why did the scarecrow win an award? He was outstanding in his field.",
        "What do you call a dog that does magic tricks? A labracadabrador.",
        "I used to hate facial hair, but then it grew on me.",
        "Why don't eggs tell jokes? They'd crack each other up.",
        "What do you call a fake noodle? An impasta.",
        "My dog used to chase people on a bike a lot. I had to take his bike away.")
        .mapIndexed { index, joke -> mapOf("id" to "joke$index", "joke" to joke, "status" to 200) }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The base URL to point Api at, ending in a slash. */
    val url: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val body: Any = when (exchange.requestURI.path) {
            "/" -> jokes.random()
            "/search" -> {
                val term = exchange.requestURI.rawQuery.orEmpty().split("&")
                    .firstOrNull { it.startsWith("term=") }?.let { URLDecoder.decode(it.substring(5), "UTF-8") }.orEmpty()
                mapOf("results" to jokes.filter { (it["joke"] as String).contains(term, ignoreCase = true) },
                    "status" to 200)
            }
            else -> return exchange.sendResponseHeaders(404, -1)
        }
        val bytes = Gson().toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

fun main(args: Array<String>) {
    val service = JokeService(args.firstOrNull()?.toInt() ?: 8080)
    println("Joke service at ${service.url}")
}
