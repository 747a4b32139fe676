/*
 * Records one sync operation and when it happened, in epoch milliseconds.
 */
package com.drabelix.base.sync

data class Operate(
    var time: Long = System.currentTimeMillis(),
    var type: OperateType,
)
