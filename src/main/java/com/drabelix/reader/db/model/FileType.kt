/*
 * Distinguishes hashed file entries from unhashed directory entries in FileSync.
 */
package com.drabelix.reader.db.model

enum class FileType {
    FILE,
    DIR
}
