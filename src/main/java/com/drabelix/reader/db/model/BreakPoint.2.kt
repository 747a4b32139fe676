package com.drabelix.reader.db.model

/**
 * 断点
 */
const val TABLE_NAME_BREAK_POINT = "break_point"
