// Stand-in for the service behind /third/app/index, on 127.0.0.1 with the JDK's HttpServer. It
// is given packageName -> home URL pairs and answers each POST from the JSON that it was sent.
package com.dratevik.shell.service

import com.sun.net.httpserver.HttpServer
import org.json.JSONException
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress

class AppIndexService(private val homes: Map<String, String>) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The request bodies received, oldest first. */
    val received: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** The URL to set as service.url. */
    val url: String get() = "http://127.0.0.1:${server.address.port}$PATH"

    init {
        server.createContext(PATH) { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            received.add(body)
            val answer = try {
                homes[JSONObject(body).optString("packageName")]
                    ?.let { JSONObject().put("code", 200).put("data", JSONObject().put("redirectUrl", it)) }
                    ?: JSONObject().put("code", 404).put("msg", "unknown package")
            } catch (e: JSONException) {
                JSONObject().put("code", 400).put("msg", "body is not JSON")
            }
            val bytes = answer.toString().toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json;charset=UTF-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    companion object {
        const val PATH = "/third/app/index"
    }
}
