package com.drabelix.libdictionary

/**
 * An empty target always matches; a target longer than the array never does.
 */
fun ByteArray.isStartWith(target: ByteArray):Boolean{
    if (this.size < target.size){
        return false
    }
    for (i in target.indices){
        if (target[i] != this[i]){
            return false
        }
    }
    return true
}
