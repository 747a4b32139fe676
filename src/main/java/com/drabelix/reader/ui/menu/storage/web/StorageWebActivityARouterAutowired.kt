/*
 * Fills StorageWebActivity's `storage` field from the intent's "storage" string extra, parsing it
 * into a Storage through the SerializationService that ARouter provides. If no such service is
 * registered, it only logs an error and leaves the field unchanged.
 */
package com.drabelix.reader.ui.menu.storage.web

import android.util.Log

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.reader.db.model.Storage

class `StorageWebActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as StorageWebActivity
        if (null != serializationService) {
            substitute.storage = serializationService!!.parseObject(substitute.intent.getStringExtra("storage"), object : TypeWrapper<Storage?>(){}.type)
        } else {
            Log.e("ARouter::", "You want automatic inject the field 'storage' in class 'StorageWebActivity' , then you should implement 'SerializationService' to support object auto inject!")
        }
    }
}
