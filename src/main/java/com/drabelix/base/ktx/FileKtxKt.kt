package com.drabelix.base.ktx

import java.io.File

/**
 * 获取文件或文件夹大小（递归）
 */
fun File.getTotalSize(): Long = if (isFile) length() else walkTopDown().filter { it.isFile }
    .map { it.length() }.sum()
