/*
 * Finds methods and fields by name on an object's class or its superclasses, makes them
 * accessible, then invokes, reads or writes them. The invoke and field helpers build on the two
 * lookup methods and throw NullPointerException when the lookup finds nothing. Access and
 * invocation failures are printed and become a null result or a dropped write.
 */
package com.drabelix.reader.util

import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object ReflectionUtils {

    fun getDeclaredMethod(`object`: Any, methodName: String, vararg parameterTypes: Class<*>): Method? {
        var clazz: Class<*> = `object`.javaClass
        // The search stops before Any, so members declared only on java.lang.Object are never
        // found.
        while (clazz != Any::class.java) {
            try {
                return clazz.getDeclaredMethod(methodName, *parameterTypes)
            } catch (e: NoSuchMethodException) {
                // If the name is not declared here, retry on the parent, which reaches private
                // members of superclasses.
                clazz = clazz.superclass
            }
        }
        return null
    }

    fun invokeMethod(
        `object`: Any,
        methodName: String,
        parameterTypes: Array<Class<*>>,
        parameters: Array<Any>,
    ): Any? {
        val method = getDeclaredMethod(`object`, methodName, *parameterTypes)
        // A void method also returns null from invoke.
        method!!.isAccessible = true
        try {
            // An exception thrown by the target arrives wrapped in InvocationTargetException and
            // ends as a null return.
            return method.invoke(`object`, *parameters)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        return null
    }

    fun getDeclaredField(`object`: Any, fieldName: String): Field? {
        var clazz: Class<*> = `object`.javaClass
        while (clazz != Any::class.java) {
            try {
                return clazz.getDeclaredField(fieldName)
            } catch (e: NoSuchFieldException) {
                clazz = clazz.superclass
            }
        }
        return null
    }

    fun setFieldValue(`object`: Any, fieldName: String, value: Any?) {
        val field = getDeclaredField(`object`, fieldName)
        field!!.isAccessible = true
        try {
            // An IllegalAccessException is only printed, so the caller gets no sign that the write
            // failed.
            field[`object`] = value
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    fun getFieldValue(`object`: Any, fieldName: String): Any? {
        val field = getDeclaredField(`object`, fieldName)
        field!!.isAccessible = true
        try {
            return field[`object`]
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            return null
        }
    }
}
