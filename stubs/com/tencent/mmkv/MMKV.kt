// Stand-in for Tencent MMKV (com.tencent:mmkv): the served AAR needs its Android-only native library,
// which a JVM under Robolectric cannot load. Each store keeps its values in a file named after its id
// under <filesDir>/mmkv/, written on every change and read when the store is opened, so values
// survive a restart. Only the members the app calls.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.util.Properties

class MMKV private constructor(private val id: String) {

    private lateinit var file: File

    // Each value is kept with its type: "b:true", "i:3", "l:4", "f:1.5", "s:text".
    private val values = Properties()

    /** (Re)opens the store from its file under [root]. */
    @Synchronized
    private fun open(root: String) = apply {
        file = File(root, id)
        values.clear()
        if (file.exists()) file.inputStream().use { values.load(it) }
    }

    @Synchronized
    private fun read(key: String, type: Char): String? =
        values.getProperty(key)?.takeIf { it.length >= 2 && it[0] == type }?.substring(2)

    @Synchronized
    private fun write(key: String, type: Char, value: Any?) {
        if (value == null) values.remove(key) else values.setProperty(key, "$type:$value")
        file.parentFile?.mkdirs()
        file.outputStream().use { values.store(it, null) }
    }

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = read(key, 'b')?.toBoolean() ?: defaultValue
    fun decodeInt(key: String, defaultValue: Int): Int = read(key, 'i')?.toInt() ?: defaultValue
    fun decodeLong(key: String, defaultValue: Long): Long = read(key, 'l')?.toLong() ?: defaultValue
    fun decodeFloat(key: String, defaultValue: Float): Float = read(key, 'f')?.toFloat() ?: defaultValue
    fun decodeString(key: String, defaultValue: String?): String? = read(key, 's') ?: defaultValue

    fun getBoolean(key: String, defValue: Boolean): Boolean = decodeBool(key, defValue)
    fun getInt(key: String, defValue: Int): Int = decodeInt(key, defValue)
    fun getString(key: String, defValue: String?): String? = decodeString(key, defValue)

    // No caller reads a result, and the settings' setters use encode as their body: it returns Unit.
    fun encode(key: String, value: Boolean) = write(key, 'b', value)
    fun encode(key: String, value: Int) = write(key, 'i', value)
    fun encode(key: String, value: Long) = write(key, 'l', value)
    fun encode(key: String, value: Float) = write(key, 'f', value)
    /** A null value removes the key. */
    fun encode(key: String, value: String?) = write(key, 's', value)

    /** Copies every Boolean, Int, Long, Float and String entry of [preferences]; returns how many. */
    fun importFromSharedPreferences(preferences: SharedPreferences): Int {
        var count = 0
        preferences.all.forEach { (key, value) ->
            when (value) {
                is Boolean -> encode(key, value)
                is Int -> encode(key, value)
                is Long -> encode(key, value)
                is Float -> encode(key, value)
                is String -> encode(key, value)
                else -> return@forEach
            }
            count++
        }
        return count
    }

    companion object {
        private var rootDir: String? = null
        private val opened = HashMap<String, MMKV>()

        /** Sets the folder the stores live in; a new start reopens the stores from their files. */
        @JvmStatic
        @Synchronized
        fun initialize(context: Context): String {
            val root = context.filesDir.absolutePath + "/mmkv"
            rootDir = root
            opened.values.forEach { it.open(root) }
            return root
        }

        @JvmStatic
        @Synchronized
        fun mmkvWithID(mmapID: String): MMKV {
            val root = checkNotNull(rootDir) { "You should Call MMKV.initialize() first." }
            return opened.getOrPut(mmapID) { MMKV(mmapID).open(root) }
        }
    }
}
