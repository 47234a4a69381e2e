/*
 * Picks the reach of getDescendantsOf: direct children only, or all descendants through
 * DescendantMemoizer.
 */
package com.garterel.microsoft.scvmmdb.definitions

enum class Depth {
    CHILDREN, DESCENDANTS
}
