/*
 * Turns an index into a key by computing key(list[i]); an index outside the list throws.
 */
package com.syvefen.retreattimer

/** インデックスから要素を取り出し、key ラムダを適用する `(Int) -> Any?`。 */
class ItemKey(
    val key: (Any?) -> Any?,
    val list: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(list[i])
}
