/*
 * Converts lists to and from JSON with Gson; reading builds a runtime List type carrying clazz, so
 * elements are deserialized as clazz rather than as generic maps.
 */
package com.drabelix.reader.util

import com.google.gson.Gson
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object GsonUtils {

    fun <T> listToJsonString(list: List<T>?): String {
        val gson = Gson()
        return gson.toJson(list)
    }

    fun <T> jsonStringToList(json: String, clazz: Class<out Any?>): List<T> {
        val type: Type = ParameterizedTypeImpl(clazz)
        return Gson().fromJson(json, type)
    }


    /**
     * Reports raw type MutableList, which is java.util.List at runtime, with clazz as its single
     * argument and no owner, the same as List<clazz>.
     */
    private class ParameterizedTypeImpl(var clazz: Class<out Any?>) : ParameterizedType {
        override fun getActualTypeArguments(): Array<Type> {
            return arrayOf(
                clazz
            )
        }

        override fun getOwnerType(): Type? {
            return null
        }

        override fun getRawType(): Type {
            return MutableList::class.java
        }
    }
}
