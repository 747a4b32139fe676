/*
 * Fills a CrawlReadActivity's crawlBook and bookSource fields from string extras on its launch
 * intent. inject first looks up ARouter's SerializationService. It then parses each extra into the
 * matching entity type and casts the result. When no service is registered, each field is left
 * unset and an error naming it is logged instead.
 */
package com.drabelix.reader.ui.core

import android.util.Log
import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook

// ARouter finds this injector by its class name, so the name must stay as it is.
class `CrawlReadActivity$$ARouter$$Autowired` : ISyringe {
    /**
     * Overwritten at the start of every inject call, so it holds the lookup for the latest target.
     */
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        this.serializationService = ARouter.getInstance()
            .navigation(SerializationService::class.java)
        // The target must be a CrawlReadActivity; any other object throws ClassCastException here.
        val substitute = target as CrawlReadActivity
        val serializationService = this.serializationService
        if (null != serializationService) {
            // A missing "crawlBook" extra yields a null string, and the cast then fails.
            substitute.crawlBook =
                serializationService.parseObject<Any>(
                    substitute.intent.getStringExtra("crawlBook"),
                    object : TypeWrapper<CrawlBook>() {}.type
                ) as CrawlBook
        } else {
            Log.e(
                "ARouter::",
                "You want automatic inject the field 'crawlBook' in class 'CrawlReadActivity' , then you should implement 'SerializationService' to support object auto inject!"
            )
        }
        val serializationService2 = this.serializationService
        if (null != serializationService2) {
            // The anonymous TypeWrapper subclass keeps the generic BookSource type for the parser.
            substitute.bookSource =
                serializationService2.parseObject<Any>(
                    substitute.intent.getStringExtra("bookSource"),
                    object : TypeWrapper<BookSource>() {}.type
                ) as BookSource
            // Returning here skips the log below, which runs only when the service is missing.
            return
        }
        Log.e(
            "ARouter::",
            "You want automatic inject the field 'bookSource' in class 'CrawlReadActivity' , then you should implement 'SerializationService' to support object auto inject!"
        )
    }
}
