package com.drabelix.reader.sync

import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.sync.syncBaidu.SyncBaiduInfo
import com.drabelix.reader.sync.syncBase.SyncSuccess
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

// A first Baidu sync asks for FileSync.json, which an empty netdisk does not have yet
@RunWith(RobolectricTestRunner::class)
class BaiduUtilsTest {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Before
    fun setUp() {
        server.createContext("/rest/2.0/xpan/file") { exchange ->
            val body = """{"errno":0,"list":[]}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        Preferences.baiduPanHost = "http://127.0.0.1:${server.address.port}"
        UserUsageConfig.syncBaiduInfo = SyncBaiduInfo(
            "2592000", "refresh", "token", "", "", "basic netdisk", System.currentTimeMillis()
        )
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun missingFileSyncJsonIsAnEmptyStartNotAFailure() = runBlocking {
        val result = BaiduUtils().downloadFile("/apps/reader/FileSync.json", FileConfig.filesDir + "FileSync.json")
        assertTrue(result is SyncSuccess)
        assertNull((result as SyncSuccess).data)
    }
}
