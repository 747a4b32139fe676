/*
 * Mutable flag that appreciableCopyTo checks to end a copy early.
 */
package com.drabelix.base.ktx

class Interrupter {
    var isInterrupted = false
}
