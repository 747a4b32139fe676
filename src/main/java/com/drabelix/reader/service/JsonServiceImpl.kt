package com.drabelix.reader.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.service.SerializationService
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * ARouter's SerializationService on Gson: withObject extras are carried as JSON and read back by
 * the screens' injectors.
 */
@Route(path = "/service/json")
class JsonServiceImpl : SerializationService {
    private val gson = Gson()

    override fun init(context: Context?) {
    }

    override fun object2Json(instance: Any?): String? = gson.toJson(instance)

    override fun <T> parseObject(input: String?, clazz: Type?): T? =
        if (input == null || clazz == null) null else gson.fromJson<T>(input, clazz)
}
