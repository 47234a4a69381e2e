package com.garterel.jdbc.core

import java.util.Date

/**
 * Both parameters are typed Any, so implementations must cast them themselves.
 */
interface ITimeHandler {
    /**
     * Interface that allows users to modify the handling of Timestamps to Dates
     */
    fun getDate(timestamp: Any, timezone: Any): Date
}
