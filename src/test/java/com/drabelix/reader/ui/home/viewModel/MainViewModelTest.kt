/*
 * Before each test a server is started and the phone sign-in is done, and the server is stopped
 * after; FreshDatabase provides the database rule. The test stores twelve reading records and
 * calls uploadStatistics. It then polls until the local table is empty, or ten seconds pass, and
 * compares what the server kept for the signed-in account.
 */
package com.drabelix.reader.ui.home.viewModel

import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Statistic
import com.drabelix.reader.signInByPhone
import com.drabelix.reader.startStandInServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/** Reading time goes up in batches of ten for the signed-in account and is deleted locally once accepted. */
@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private lateinit var server: StandInServer

    @get:Rule
    val freshDatabase = FreshDatabase()

    @Before
    fun setUp() {
        server = startStandInServer()
        signInByPhone()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun uploadsInBatchesAndDeletesAccepted() {
        val dao = BookDatabase.getDatabase().statisticDao()
        val stored = { runBlocking(Dispatchers.IO) { dao.getStatisticList() } }
        runBlocking(Dispatchers.IO) {
            // Record i runs from i hours to i hours plus i minutes, so durations are 60000 ms up
            // to 720000 ms. Twelve rows in batches of ten means a full batch and then a batch of
            // two.
            dao.insertStatisticList((1..12).map { Statistic(startTime = it * 3_600_000L, endTime = it * 3_600_000L + it * 60_000L) })
        }

        MainViewModel().uploadStatistics()
        val end = System.currentTimeMillis() + 10_000
        // uploadStatistics returns before the upload ends, so the local table is polled every 20
        // ms, for up to ten seconds.
        while (stored().isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)

        assertEquals(emptyList<Statistic>(), stored())
        val kept = server.statistics(UserUsageConfig.account!!.id)
        // The durations are sorted because the order in which the server keeps records is not part
        // of the check.
        assertEquals((1..12).map { it * 60_000L }, kept.map { it.get("duration").asLong }.sorted())
    }
}
