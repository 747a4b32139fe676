/*
 * Carries a book search made of an option naming the field, a key, and a from position and size
 * that default to 1 and 10. The companion lists the accepted option and classification strings and
 * maps each one to a Chinese label, throwing on any other value.
 */
package com.drabelix.reader.http.request

data class StorageOnlineBookSearchRequest(
    val option: String,
    val key: String,
    val from: Int = DEF_FROM,
    val size: Int = DEF_SIZE,

    ) {
    companion object {
        /**
         * These lists use const values declared below; consts are inlined at compile time, so the
         * lists never hold nulls.
         */
        private val optionTypeList = listOf(OPTION_TITLE, OPTION_AUTHOR, OPTION_FICTION_TYPE)
        private val classificationList = listOf(CLASSIFICATION_NOVEL, CLASSIFICATION_COMIC)
        fun getOptionTypeList(): List<String> {
            return optionTypeList
        }

        fun getClassificationList(): List<String> {
            return classificationList
        }

        /**
         * Only the three option constants have labels, so pass values taken from getOptionTypeList
         * to avoid the exception.
         */
        fun getOptionTip(option: String): String {
            return when (option) {
                OPTION_TITLE -> "书名"
                OPTION_AUTHOR -> "作者"
                OPTION_FICTION_TYPE -> "分类"
                else -> throw Exception("错误的搜索类型")
            }
        }

        fun getClassificationTip(classification: String): String {
            return when (classification) {
                CLASSIFICATION_NOVEL -> "小说"
                CLASSIFICATION_COMIC -> "漫画"
                else -> throw Exception("错误的搜索分类")
            }
        }

        const val DEF_FROM = 1
        const val DEF_SIZE = 10
        const val CLASSIFICATION_NOVEL = "novel"
        const val CLASSIFICATION_COMIC = "comic"
        const val OPTION_TITLE = "title"
        const val OPTION_AUTHOR = "author"
        const val OPTION_FICTION_TYPE = "fictionType"
    }
}
