// Stand-in for the Branch API (api2.branch.io) as used by the Branch 5.0.1 SDK after Branch.setAPIUrl(url):
// a small HTTPS server on 127.0.0.1 with a self-signed certificate. POST /v1/url creates a short link that keeps the
// link's data; POST /v1/install and /v1/open answer the data of the link the app was opened with. Branch reads only
// the first line of a response, so every answer is one line of JSON.
package com.talrora.leaderboard.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

class BranchServer(port: Int = 0) : Closeable {
    /** Trusts (and serves) the self-signed 127.0.0.1 certificate: HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory). */
    val sslContext: SSLContext = selfSigned()
    private val executor: ExecutorService = Executors.newFixedThreadPool(2) { r -> Thread(r, "BranchServer").apply { isDaemon = true } }
    private val server: HttpsServer = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val links = LinkedHashMap<String, JsonObject>()   // short url -> link data
    val port: Int get() = server.address.port
    /** For Branch.setAPIUrl. */
    val url: String get() = "https://127.0.0.1:$port/"

    init {
        server.httpsConfigurator = HttpsConfigurator(sslContext)
        server.executor = executor
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val path = ex.requestURI.path
            val answer = try {
                synchronized(this) {
                    answer(path, body)
                }
            } catch (e: Exception) {
                // A request that cannot be handled still gets 200 and {}, where the real API
                // answers with an error status.
                System.err.println("BranchServer: $path: $e")
                "{}"
            }
            val bytes = answer.toByteArray(Charsets.UTF_8)
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            try { ex.responseBody.write(bytes) } finally { ex.close() }
        }
        server.start()
    }

    /** Creates a short link carrying [data] (as a friend's app would), returns its URL. */
    fun createLink(data: Map<String, String>): String = synchronized(this) {
        store(JsonObject().apply { data.forEach { (k, v) -> addProperty(k, v) } })
    }

    /** The data stored for a short link, as JSON, or null. */
    fun linkData(url: String): String? = synchronized(this) { links[url]?.toString() }

    override fun close() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun store(data: JsonObject): String {
        // Links are numbered in order (…/l/1, …/l/2), while real short links get random aliases.
        val link = "${url}l/${links.size + 1}"
        links[link] = data
        return link
    }

    private fun answer(path: String, body: String): String {
        val req = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        return when {
            path.endsWith("/v1/url") -> {
                val d = req.get("data")
                val data = when {
                    d == null || d.isJsonNull -> JsonObject()
                    d.isJsonObject -> d.asJsonObject
                    else -> JsonParser.parseString(d.asString).asJsonObject
                }
                JsonObject().apply { addProperty("url", store(data)) }.toString()
            }
            path.endsWith("/v1/install") || path.endsWith("/v1/open") -> {
                val opened = req.get("external_intent_uri")?.takeIf { !it.isJsonNull }?.asString ?: ""
                // the link the app was opened with, matched by its path (/l/<n>) whatever host or query it carries
                val link = links.keys.firstOrNull { opened.isNotEmpty() && opened.substringBefore('?').trimEnd('/').endsWith(it.substringAfter(url.trimEnd('/'))) }
                val data = (link?.let { links[it]!!.deepCopy() } ?: JsonObject()).apply { addProperty("+clicked_branch_link", link != null) }
                JsonObject().apply {
                    // The same ids come back for every session, whereas the real API issues new
                    // ones per install.
                    addProperty("session_id", "s1"); addProperty("identity_id", "i1"); addProperty("device_fingerprint_id", "d1")
                    addProperty("link", link ?: "${url}i1"); addProperty("data", data.toString())
                }.toString()
            }
            else -> "{}"
        }
    }

    private companion object {
        /** A self-signed certificate for 127.0.0.1 made with the JDK's keytool, as an SSLContext for server and client. */
        fun selfSigned(): SSLContext {
            val file = File.createTempFile("branch-stub", ".p12").apply { delete(); deleteOnExit() }
            val pass = "changeit".toCharArray()
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val p = ProcessBuilder(keytool, "-genkeypair", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-keystore", file.path, "-storetype", "PKCS12",
                "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start()
            val out = p.inputStream.readBytes().toString(Charsets.UTF_8)
            check(p.waitFor() == 0) { "keytool failed: $out" }
            val ks = KeyStore.getInstance("PKCS12")
            file.inputStream().use { ks.load(it, pass) }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, pass) }
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(ks) }
            return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, tmf.trustManagers, null) }
        }
    }
}
