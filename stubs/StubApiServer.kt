/*
 * STAND-IN for the app's API server, the sign-in service behind Statics.API_ROOT_URL, which cannot
 * be had here. It is not that server: it serves the four form-encoded POSTs that the app sends,
 * on 127.0.0.1 with a free port, from the JDK's com.sun.net.httpserver, and keeps its state in
 * memory. Point the app at it with `Statics.API_ROOT_URL = server.rootUrl`.
 */
package com.zenravio.mydreamnotes.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class StubApiServer : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val random = SecureRandom()
    private val issuedUuids = ConcurrentHashMap.newKeySet<String>()
    private val tokens = ConcurrentHashMap<String, String>()

    /** The one-time code last made for each instance uuid; the e-mail that would carry it is printed. */
    val otps = ConcurrentHashMap<String, String>()

    val rootUrl: String get() = "http://127.0.0.1:${server.address.port}/v1/"

    init {
        server.createContext("/v1/") { exchange -> answer(exchange) }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&")
            .filter { it.contains("=") }
            .associate { pair ->
                val (key, value) = pair.split("=", limit = 2)
                URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }
        val uuid = form["instance_uuid"].orEmpty()
        val data = mutableMapOf<String, String>()
        val ok = when (exchange.requestURI.path.removePrefix("/v1/")) {
            "instance/create.php" -> {
                val issued = UUID.randomUUID().toString()
                issuedUuids.add(issued)
                data["instance_uuid"] = issued
                true
            }
            "otp/create.php" -> {
                val email = form["email"].orEmpty()
                if (uuid in issuedUuids && email.contains("@")) {
                    val code = String.format("%06d", random.nextInt(1_000_000))
                    otps[uuid] = code
                    println("StubApiServer: one-time code for $email is $code")
                    true
                } else false
            }
            "otp/verify.php" -> {
                if (otps.containsKey(uuid) && otps[uuid] == form["otp"]) {
                    otps.remove(uuid)
                    val token = UUID.randomUUID().toString()
                    tokens[uuid] = token
                    data["instance_token"] = token
                    true
                } else false
            }
            "instance/verify.php" -> tokens.containsKey(uuid) && tokens[uuid] == form["instance_token"]
            else -> false
        }
        val fields = data.entries.joinToString(",") { "\"${it.key}\":\"${it.value}\"" }
        val body = "{\"status\":{\"code\":\"${if (ok) "ok" else "error"}\"},\"data\":{$fields}}"
            .toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    override fun close() = server.stop(0)
}
