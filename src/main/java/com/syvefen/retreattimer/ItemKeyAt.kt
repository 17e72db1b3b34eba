/*
 * Turns a per-bell key function into a lookup by list index.
 */
package com.syvefen.retreattimer

internal class ItemKeyAt(private val key: (BellTime) -> Any, private val items: List<BellTime>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
