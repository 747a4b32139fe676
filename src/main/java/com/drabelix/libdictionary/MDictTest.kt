/*
 * Runs a manual lookup: it loads one dictionary file, looks up a single key, and prints the
 * position found and the text parsed from it.
 */
package com.drabelix.libdictionary

import java.io.File

object MDictTest {

    @JvmStatic
    fun main(args: Array<String>) {
        fun needTest(i: Int): Boolean {
            return i < 10
        }

        val dict = MDict()

        dict.initMDict(File("C:\\Users\\example\\Desktop\\美国传统英汉(推荐)\\American Heritage English-Chinese Dictionary.mdd"))
        var location = dict.lookUp("A4eye.jpg")

        println("释义下标为:$location")
        // The position from lookUp goes straight to the parse; a null parse result prints the
        // not-found message.
        var str = dict.parseMeanStringByPosition(location)

        if (str == null) {
            println("未查询到相关释义")
        } else {
            println("释义结果为:$str")
        }
            }
        }
