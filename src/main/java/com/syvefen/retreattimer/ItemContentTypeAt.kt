/*
 * Adapts a per-bell content type function to lookup by list index.
 */
package com.syvefen.retreattimer

internal class ItemContentTypeAt(private val contentType: (BellTime) -> Any?, private val items: List<BellTime>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
