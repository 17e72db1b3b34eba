// Stand-in for kDrive's public-share web API, which can't be reached here: an HTTP server on 127.0.0.1
// serving one folder of this machine as the share 1/UUID (its files, and its sub-folders as "dir"
// entries). The folder's files are also served as they are under /files/, as a podcast host would.
package com.syvefen.retreattimer.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress

class KDriveStub(private val root: File) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val ids = mutableListOf(root)
    val base = "http://127.0.0.1:${server.address.port}"
    val shareLink = "https://kdrive.infomaniak.com/app/share/1/$UUID"

    init {
        server.createContext("/2/app/") { ex ->
            val p = ex.requestURI.path.removePrefix("/2/app/1/share/$UUID/").split('/')
            val f = p.getOrNull(1)?.toIntOrNull()?.let { ids.getOrNull(it - 1) }
            when {
                !ex.requestURI.path.startsWith("/2/app/1/share/$UUID/") -> send(ex, 404, error("share not found"))
                p == listOf("init") -> send(ex, 200, ok(JSONObject().put("file_id", 1)))
                f != null && p[2] == "download" && f.isFile -> send(ex, 200, f.readBytes())
                f != null && p[2] == "files" && f.isDirectory -> send(ex, 200, ok(JSONArray(f.listFiles()!!.map {
                    JSONObject().put("id", id(it)).put("name", it.name).put("type", if (it.isDirectory) "dir" else "file").put("size", it.length())
                })))
                else -> send(ex, 404, error("no such file or folder"))
            }
        }
        server.createContext("/files/") { ex ->
            val f = File(root, ex.requestURI.path.removePrefix("/files/"))
            if (f.isFile) send(ex, 200, f.readBytes()) else send(ex, 404, ByteArray(0))
        }
        server.start()
    }

    fun stop() = server.stop(0)

    @Synchronized private fun id(f: File) = ids.indexOf(f).let { if (it < 0) { ids += f; ids.size } else it + 1 }
    private fun ok(data: Any) = JSONObject().put("result", "success").put("data", data).toString().toByteArray()
    private fun error(msg: String) = JSONObject().put("result", "error").put("error", JSONObject().put("description", msg)).toString().toByteArray()
    private fun send(ex: HttpExchange, code: Int, body: ByteArray) {
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    companion object { const val UUID = "5e1a7c0d-0000-4000-8000-00000000beef" }
}
