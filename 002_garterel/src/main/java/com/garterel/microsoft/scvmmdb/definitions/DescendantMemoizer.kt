package com.garterel.microsoft.scvmmdb.definitions

import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.IResource

/**
 * A memoizer that stores all descendants of resources using the [calculateDescendantsOf] method.
 */
object DescendantMemoizer {
    /** maps id's of resources to collections of their descendants */
    private val descendantMap = mutableMapOf<String, Collection<IResource>>()

    /**
     * Gets the descendants of the resource with the given [uniqueId] from the given [collectionResult].
     * Utilizes memoization to store values along the way to reduce computation on repeated calls.
     */
    fun getDescendantsOf(collectionResult: ICollectionResult, uniqueId: String): Collection<IResource> =
            descendantMap.computeIfAbsent(uniqueId) { calculateDescendantsOf(collectionResult, uniqueId) }

    /**
     * Entries are otherwise never removed, so results stay valid only for the collection result
     * they were first computed from.
     */
    fun clearMemoization() = descendantMap.clear()

    /**
     * This collects each child together with that child's own descendants. toSet drops resources
     * reached by more than one path, and a resource without children yields an empty set.
     */
    private fun calculateDescendantsOf(collectionResult: ICollectionResult, uniqueId: String): Set<IResource> =
        collectionResult.getChildrenOf(uniqueId)
            .flatMap { child -> calculateDescendantsOf(collectionResult, child.uniqueId) + child }
            .toSet()
}
