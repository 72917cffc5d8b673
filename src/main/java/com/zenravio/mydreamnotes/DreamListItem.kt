/*
 * Holds one dream entry's fields; list views show only its content, through toString.
 */
package com.zenravio.mydreamnotes

class DreamListItem(val id: String, val content: String, val details: String, val calender: String) {

    override fun toString(): String = content
}
