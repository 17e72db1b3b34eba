package com.syvefen.retreattimer

// Content type of the item at the given index of the library list.
class LibraryTabItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
