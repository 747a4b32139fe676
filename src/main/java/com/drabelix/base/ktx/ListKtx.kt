/*
 * Replaces the first list element that matches a condition with a new item, or appends the item
 * when none matches.
 */
package com.drabelix.base.ktx

/**
 * 单个集合元素根据条件替换
 */
fun <T> MutableList<T>.replaceOrInsert(item: T, condition: (T, T) -> Boolean) {
    // The condition receives the existing element first and the new item second.
    val old = find { condition.invoke(it, item) }
    if (old != null) {
        set(indexOf(old), item)
    } else {
        add(item)
    }
}

/**
 * 集合元素根据条件替换
 */
fun <T> MutableList<T>.replaceOrInsert(newList: List<T>, condition: (T, T) -> Boolean) {
    // Items are handled in order, so a later item can replace one appended earlier from newList.
    newList.forEach {
        val old = find { n -> condition.invoke(n, it) }
        if (old != null) {
            set(indexOf(old), it)
        } else {
            add(it)
        }
    }
}
