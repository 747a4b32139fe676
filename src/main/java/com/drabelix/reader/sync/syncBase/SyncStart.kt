/*
 * Fieldless singleton SyncState; every reference shares one instance, so identity checks work.
 */
package com.drabelix.reader.sync.syncBase

object SyncStart : SyncState()
