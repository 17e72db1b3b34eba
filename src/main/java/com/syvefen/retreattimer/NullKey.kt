package com.syvefen.retreattimer

/** key を省略した items で使う、常に null を返す関数。 */
object NullKey : (Any?) -> Nothing? {
    /**
     * A null key makes items fall back to position-based identity.
     */
    override fun invoke(v: Any?): Nothing? = null
}
