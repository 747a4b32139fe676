package com.drabelix.reader.util

/** Lower-case hex, two digits a byte. */
fun ByteArray.to2BitHex(): String = joinToString("") { "%02x".format(it.toInt() and 0xff) }
