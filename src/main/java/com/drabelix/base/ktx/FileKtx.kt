package com.drabelix.base.ktx

import java.io.File

/**
 * 获取文件或文件夹大小（递归）
 */
val File.totalSize: Long get() = if (isFile) length() else walkTopDown().filter { it.isFile }
    .map { it.length() }.sum()
