/*
 * Checks GsonUtils' choice between a Gson that writes null fields and one that leaves them out. It
 * also checks that toJson(null) gives an empty string and that listType keeps the element type.
 */
package com.ralbetra.park.publicview.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class GsonUtilsTest {

    private data class Item(val name: String?, val count: Int)

    @Test
    fun writeNullsChoosesTheGsonThatWritesNulls() {
        val item = Item(null, 2)
        assertEquals("""{"name":null,"count":2}""", GsonUtils.selectGson(true).toJson(item))
        assertEquals("""{"count":2}""", GsonUtils.selectGson(false).toJson(item))
        assertEquals(GsonUtils.toJson(item, true), GsonUtils.selectGson(true).toJson(item))
        assertEquals("", GsonUtils.toJson(null))
    }

    @Test
    fun listTypeKeepsTheElementType() {
        // Without the element type, Gson would parse each object as a map, and the equality with
        // Item would fail.
        val items: List<Item> = GsonUtils.fromJson("""[{"name":"a","count":1}]""", GsonUtils.listType(Item::class.java))
        assertEquals(Item("a", 1), items[0])
    }
}
