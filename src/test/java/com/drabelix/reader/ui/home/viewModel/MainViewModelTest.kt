package com.drabelix.reader.ui.home.viewModel

import com.drabelix.reader.config.Preferences
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Statistic
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.http.service.AccountService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer
import java.nio.file.Files

/** Reading time goes up in batches of ten for the signed-in account and is deleted locally once accepted. */
@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        resetInstance()
        server = StandInServer(Files.createTempDirectory("server").toFile()).start("127.0.0.1", 0)
        Preferences.serverBaseUrl = server.url
        val service = AccountService()
        runBlocking {
            val code = (service.getVerificationCode("13812345678") as RequestSuccess).data!!
            UserUsageConfig.account = (service.loginByPhone("13812345678", null, code) as RequestSuccess).data
        }
    }

    @After
    fun tearDown() {
        server.stop()
        BookDatabase.database.close()
        resetInstance()
    }

    @Test
    fun uploadsInBatchesAndDeletesAccepted() {
        val dao = BookDatabase.getDatabase().statisticDao()
        val stored = { runBlocking(Dispatchers.IO) { dao.getStatisticList() } }
        runBlocking(Dispatchers.IO) {
            dao.insertStatisticList((1..12).map { Statistic(startTime = it * 3_600_000L, endTime = it * 3_600_000L + it * 60_000L) })
        }

        MainViewModel().uploadStatistics()
        val end = System.currentTimeMillis() + 10_000
        while (stored().isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)

        assertEquals(emptyList<Statistic>(), stored())
        val kept = server.statistics(UserUsageConfig.account!!.id)
        assertEquals((1..12).map { it * 60_000L }, kept.map { it.get("duration").asLong }.sorted())
    }
}
