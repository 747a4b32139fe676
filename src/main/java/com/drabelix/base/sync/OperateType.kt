/*
 * The three kinds of change a sync operation can record.
 */
package com.drabelix.base.sync

enum class OperateType {
    CREATE,
    UPDATE,
    DELETE,
}
