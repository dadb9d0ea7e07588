package com.sollafen.notes

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One MockWebServer for the whole run: RetrofitClient.instance is built once per process and
 * reads "notes.baseUrl" then. Each test sets the answers it needs with [answer].
 */
object TestBackend {
    val server = MockWebServer().apply { start() }
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    init {
        System.setProperty("notes.baseUrl", server.url("/").toString())
    }

    /** Answers each request by [route] (method and path without the query), 404 when it gives null. */
    fun answer(route: (method: String, path: String, request: RecordedRequest) -> MockResponse?) {
        requests.clear()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.requestUrl!!.encodedPath
                return route(request.method!!, path, request) ?: MockResponse().setResponseCode(404)
            }
        }
    }

    fun json(body: String, code: Int = 200) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)
}
