package com.drabelix.reader.util

/** Lower-case hex, two digits a byte. */
fun ByteArray.toHexString(): String = joinToString("") { "%02x".format(it.toInt() and 0xff) }
