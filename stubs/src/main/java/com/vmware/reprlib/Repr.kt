// Stands in for the reprlib Kotlin helper library that the VMM database collector quotes names in
// its messages with; no registry serves it.
package com.vmware.reprlib

object Repr {
    /**
     * The text in single quotes, with backslashes and single quotes escaped.
     */
    fun repr(value: String): String = "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'"
}

fun String.repr(): String = Repr.repr(this)
