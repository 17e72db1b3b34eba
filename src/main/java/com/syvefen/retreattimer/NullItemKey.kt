package com.syvefen.retreattimer

// Default per-item function for lazy items: yields null for every item.
internal object NullItemKey : (Any?) -> Nothing? {
    /**
     * Returning Nothing? lets this one object serve as any item type's function.
     */
    override fun invoke(item: Any?): Nothing? = null
}
