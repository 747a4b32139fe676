/*
 * Shared default instances, reusable as results of any type because they are Nothing-typed.
 */
package com.drabelix.reader.sync.syncBaidu.file

val FILE_REQUESTER_SUCCESS = FileRequesterResultSuccess<Nothing>()

val FILE_REQUESTER_ERROR = FileRequesterResultError()
