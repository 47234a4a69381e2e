/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition.errors

import com.garterel.exuno.common.ExUnoErrorCategory
import com.garterel.exuno.common.FatalExUnoException
import com.garterel.exuno.definition.IErrorDefinition
import com.garterel.exuno.result.ExUnoTestResult

/**
 * An error that ends the collector's run: failExecution throws it, and a connection test reports
 * it as the result of a check of its type.
 */
class FatalErrorDefinition(private val id: String, private val label: String) : IErrorDefinition {

    private var category: ExUnoErrorCategory? = null
    private var description = ""
    private var recommendation = ""

    fun withCategory(category: ExUnoErrorCategory): FatalErrorDefinition = apply { this.category = category }

    fun withDescription(description: String): FatalErrorDefinition = apply { this.description = description }

    fun withRecommendation(recommendation: String): FatalErrorDefinition = apply { this.recommendation = recommendation }

    /**
     * Ends the run with this error.
     */
    fun failExecution(message: String?): Nothing = throw FatalExUnoException(id, message)

    override fun getType(): String = id

    fun toTestResult(passed: Boolean): ExUnoTestResult = ExUnoTestResult(id, label, passed)

    override fun toTestResult(passed: Boolean, message: String?): ExUnoTestResult =
        if (message == null) toTestResult(passed) else ExUnoTestResult(id, label, passed, message)

    override fun toString(): String = "$id ($label" + (category?.let { ", $it" } ?: "") + ")" +
        (if (description.isEmpty()) "" else ": $description") +
        (if (recommendation.isEmpty()) "" else " Recommendation: $recommendation")
}
