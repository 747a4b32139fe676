// Stand-in for ARouter's SerializationService: turns object extras into strings and back.
package com.alibaba.android.arouter.facade.service

import com.alibaba.android.arouter.facade.template.IProvider
import java.lang.reflect.Type

interface SerializationService : IProvider {
    fun object2Json(instance: Any?): String?
    fun <T> parseObject(input: String?, clazz: Type?): T?
}
