/*
 * Stand-in for the app's backend server (REST under /api/… and the chat WebSocket /ws/chat/{userId}),
 * which can't be reached from here. Runs in-process on okhttp's MockWebServer on a free localhost
 * port; every answer is computed from the in-memory StubState that earlier calls built.
 * Start: val server = BackendStub.start(); point the app at server.baseUrl (system property
 * teltera.base_url); server.close() when done. Tests may change server.state directly (the stand-in
 * itself never marks an order paid nor grants coins or verification).
 */
package com.teltera.stub.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.Closeable
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class BackendStub private constructor(private val server: MockWebServer, val state: StubState) : Closeable {
    val baseUrl: String = "http://127.0.0.1:${server.port}/"
    val sockets = SocketHub(state)
    private val routes = mutableListOf<Route>()

    init {
        userRoutes()
        postRoutes()
        chatRoutes()
        matchRoutes()
        // literal routes before parameter routes (/api/user/profile before /api/user/{id})
        routes.sortBy { r -> r.parts.count { it.startsWith("{") } }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
    }

    fun route(method: String, path: String, public: Boolean = false, handler: Call.() -> Any?) {
        routes += Route(method, path.trim('/').split('/'), public, handler)
    }

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return error(400, 400, "Bad request")
        val segs = url.pathSegments.filter { it.isNotEmpty() }
        val candidates = routes.filter { it.parts.size == segs.size && it.matches(segs) }
        val r = candidates.firstOrNull { it.method == request.method } ?: return if (candidates.isEmpty())
            error(404, 404, "Not Found") else error(405, 405, "Method Not Allowed")
        val params = r.parts.indices.filter { r.parts[it].startsWith("{") }
            .associate { r.parts[it].trim('{', '}') to segs[it] }
        return synchronized(state) {
            val call = Call(this, request, params)
            try {
                call.userId = state.userIdFor(call.bearer())
                if (!r.public && call.userId == null) throw ApiFail(401, "登录已过期，请重新登录", 401)
                when (val out = r.handler(call)) {
                    is MockResponse -> out
                    is Reply -> json(200, envelope(200, out.message, out.data))
                    else -> json(200, envelope(200, "success", out))
                }
            } catch (f: ApiFail) {
                json(f.http, envelope(f.code, f.message, f.data))
            } catch (m: Missing) {
                // FastAPI-style validation error, which ErrorHandler turns into 「字段」msg
                json(422, mapOf("detail" to listOf(mapOf("loc" to listOf("body", m.field), "msg" to "field required",
                    "type" to "value_error.missing"))))
            } catch (e: NumberFormatException) {
                error(404, 404, "Not Found")
            } catch (e: Exception) {
                error(500, 500, "服务器内部错误: ${e.message}")
            }
        }
    }

    private fun error(http: Int, code: Int, message: String) = json(http, envelope(code, message, null))

    override fun close() {
        sockets.closeAll()
        server.shutdown()
    }

    class Route(val method: String, val parts: List<String>, val public: Boolean, val handler: Call.() -> Any?) {
        fun matches(segs: List<String>) = parts.indices.all { parts[it].startsWith("{") || parts[it] == segs[it] }
    }

    companion object {
        val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

        /** Starts on a free port (or [port]) of 127.0.0.1 and says where on stdout. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, state: StubState = StubState()): BackendStub {
            val server = MockWebServer()
            server.start(InetAddress.getByName("127.0.0.1"), port)
            val stub = BackendStub(server, state)
            state.baseUrl = stub.baseUrl
            println("backend stand-in listening on ${stub.baseUrl}")
            return stub
        }

        /** Start command: serves until the process is stopped. Optional argument: the port. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = start(args.firstOrNull()?.toInt() ?: 0)
            Runtime.getRuntime().addShutdownHook(Thread { stub.close() })
            Thread.currentThread().join()
        }

        fun envelope(code: Int, message: String?, data: Any?) =
            mapOf("code" to code, "message" to message, "detail" to if (code == 200) null else message, "data" to data)

        fun json(http: Int, body: Any?): MockResponse = MockResponse().setResponseCode(http)
            .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))
    }
}

/** A success whose envelope message the client shows (e.g. "提交成功，等待审核"). */
class Reply(val data: Any?, val message: String)

/** A refusal: HTTP 200 with {"code": code, "message": …} unless [http] says otherwise. */
class ApiFail(val code: Int, message: String, val http: Int = 200, val data: Any? = null) : Exception(message)

class Missing(val field: String) : Exception(field)

fun fail(message: String, code: Int = 400): Nothing = throw ApiFail(code, message)

/** One request: its path/query parameters, JSON body and the caller (from "Authorization: Bearer <token>"). */
class Call(val stub: BackendStub, val request: RecordedRequest, private val params: Map<String, String>) {
    val state get() = stub.state
    var userId: Long? = null
    val me: UserRec get() = state.users[userId] ?: throw ApiFail(401, "登录已过期，请重新登录", 401)
    val bodyText: String by lazy { request.body.clone().readUtf8() }
    val body: JsonObject by lazy {
        runCatching { JsonParser.parseString(bodyText) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    }

    fun bearer(): String? = request.getHeader("Authorization")?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }
        ?: request.requestUrl?.queryParameter("token")
    fun path(name: String): String = params.getValue(name)
    fun pathLong(name: String): Long = path(name).toLong()
    fun query(name: String): String? = request.requestUrl?.queryParameter(name)?.takeIf { it.isNotEmpty() }
    fun queryInt(name: String, default: Int): Int = query(name)?.toIntOrNull() ?: default

    private fun el(key: String): JsonElement? = body.get(key)?.takeUnless { it.isJsonNull }
    fun str(key: String): String? = el(key)?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    fun req(key: String): String = str(key) ?: throw Missing(key)
    fun long(key: String): Long? = el(key)?.asNumber?.toLong()
    fun int(key: String): Int? = el(key)?.asNumber?.toInt()
    fun dbl(key: String): Double? = el(key)?.asDouble
    fun strList(key: String): List<String>? = el(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
    fun objList(key: String): List<JsonObject> =
        el(key)?.takeIf { it.isJsonArray }?.asJsonArray?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()
}

/** Open chat sockets; pushes frames in the {"type":…,"data":{…}} form the app's socket listener reads. */
class SocketHub(private val state: StubState) {
    class Conn(val userId: Long, val token: String, val ws: WebSocket)

    val conns = CopyOnWriteArrayList<Conn>()

    fun online(userId: Long) = conns.any { it.userId == userId }

    fun push(userId: Long, type: String, data: Any?): Boolean {
        val frame = BackendStub.gson.toJson(mapOf("type" to type, "data" to data))
        return conns.filter { it.userId == userId }.count { it.ws.send(frame) } > 0
    }

    /** Tells the sockets of [userId] opened with another token than [keepToken] that they are logged out. */
    fun forceLogout(userId: Long, keepToken: String, message: String) {
        for (c in conns.filter { it.userId == userId && it.token != keepToken }) {
            c.ws.send(BackendStub.gson.toJson(mapOf("type" to "force_logout", "data" to mapOf("code" to 1001, "message" to message))))
            conns.remove(c)
        }
    }

    fun closeAll() = conns.forEach { runCatching { it.ws.close(1001, "Server shutdown") } }

    /** The handshake: a token that belongs to [userId] is needed, else HTTP 401. */
    fun upgrade(userId: Long, token: String?): MockResponse {
        if (token == null || state.userIdFor(token) != userId) return BackendStub.json(401, BackendStub.envelope(401, "登录已过期，请重新登录", null))
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                conns += Conn(userId, token, webSocket)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val type = runCatching { JsonParser.parseString(text).asJsonObject.get("type")?.asString }.getOrNull()
                if (type == "ping" || type == "heartbeat") webSocket.send("""{"type":"pong"}""")
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                conns.removeIf { it.ws === webSocket }
                webSocket.close(1000, null)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                conns.removeIf { it.ws === webSocket }
            }
        })
    }
}
