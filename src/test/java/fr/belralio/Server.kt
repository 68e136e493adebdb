package fr.belralio

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

// Petit serveur HTTP local pour les tests : chaque chemin donne (code, en-têtes, corps).
class Server(private val answer: (path: String, query: String) -> Triple<Int, Map<String, String>, String>) : AutoCloseable {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val (code, headers, body) = answer(ex.requestURI.path, ex.requestURI.rawQuery.orEmpty())
            headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            val bytes = body.toByteArray()
            // -1 tells HttpServer there is no body. 0 would switch to a chunked reply instead.
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    val url = "http://127.0.0.1:${http.address.port}"
    override fun close() = http.stop(0)
}
