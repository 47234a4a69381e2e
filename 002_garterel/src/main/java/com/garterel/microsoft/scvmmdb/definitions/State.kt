/*
 * Splits an integer-and-text pair into a query value and display text, with a health state that
 * defaults to HEALTHY.
 */
package com.garterel.microsoft.scvmmdb.definitions

class State(map: Pair<Int, String>, val healthState: Health = Health.HEALTHY)
{
    val queryValue: Int = map.first
    val display: String = map.second
}
