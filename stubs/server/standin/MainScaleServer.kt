/*
 * Stand-in for another scale on the LAN acting as main scale (YoYoUtils.onSyncStudySkuMap downloads from it):
 * GET /api/shop/asyncMainScaleMap answers a zip whose entries are export/<map file>, built at each request from
 * the files in the map directory it is given (404 while that directory holds none).
 */
package standin

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class MainScaleServer(val mapDir: File) : StandInServer() {

    override fun handle(request: RecordedRequest, path: String, query: Map<String, String>): MockResponse {
        val files = mapDir.listFiles()?.filter { it.isFile }?.sortedBy { it.name }.orEmpty()
        if (path != "/api/shop/asyncMainScaleMap" || files.isEmpty()) return MockResponse().setResponseCode(404)
        val zip = Buffer()
        ZipOutputStream(zip.outputStream()).use { out ->
            files.forEach { out.putNextEntry(ZipEntry("export/" + it.name)); out.write(it.readBytes()); out.closeEntry() }
        }
        val response = MockResponse().setHeader("Content-Type", "application/zip")
        return if (request.method == "HEAD") response.setHeader("Content-Length", zip.size()) else response.setBody(zip)
    }
}
