package com.garterel.microsoft.scvmmdb.definitions

import com.garterel.exuno.health.HealthCondition

/**
 * Converts a field into a String.
 *
 * If data is longer than [stringLength] it will be truncated.
 *
 * NOTE: Does *NOT* escape the input [queryField] if it contains quotes.
 *   Manually escape!
 */
fun convertNVarCharToString(queryField: String, stringLength: Int = 1000) =
    convertNVarCharToStringRaw("\"$queryField\"", stringLength)

/**
 * Converts binary hexadecimal field into a String.
 *
 * If data is longer than [stringLength] it will be truncated.
 * Leaves the input [queryField] in its raw query form.
 *   Note: We do not quote [queryField] like in [convertNVarCharToString].
 *
 * @param queryField to be converted from binary hexadecimal to a String
 * @param stringLength to convert field as.
 *
 * @return query string for getting input field as
 */
fun convertBinHexToString(queryField: String, stringLength: Int = 1000) =
    convertNVarCharToStringRaw(convertHexToNVarChar(queryField), stringLength)

/**
 * Generates a query string for aggregating all distinct values involving [queryField] of [table]
 * with matching [matchId]'s.
 *
 * Values are concatenated with ", " separation.
 *
 * If data is longer than [stringLength] it will be truncated.
 *
 * NOTE: Does *NOT* escape the input [queryField] if it contains quotes.
 *   Manually escape!
 *
 * @param table to get related information from that matches with [matchId].
 * @param matchId of current row.
 * @param queryField from related table to be aggregated as distinct.
 * @param stringLength of aggregated strings.
 *
 * @return query string of aggregating all distinct values.
 */
fun aggregateDistinctStrings(table: String, matchId: String, queryField: String, stringLength: Int = 1000) =
    "STUFF((SELECT DISTINCT ', ' + CONVERT(nvarchar(50), tempTbl.$queryField) " +
    "FROM $table tempTbl " +
    "WHERE tempTbl.$matchId=$table.$matchId " +
    "FOR XML PATH(''), TYPE ).value('.','varchar($stringLength)'), 1 ,2 ,'')"


/**
 * Generates a query string for taking the maximum value of [queryField].
 */
fun maxValue(queryField: String) = "MAX($queryField)"

/**
 * The expression is wrapped as given. For example, convertNVarCharToString("Name") yields
 * CONVERT(nvarchar(1000), "Name"), and longer values are cut to 1000 characters.
 */
private fun convertNVarCharToStringRaw(queryField: String, stringLength: Int = 1000) = "CONVERT(nvarchar($stringLength), $queryField)"

/**
 * Generates a query for converting binary hexadecimal to nvarchar
 */
private fun convertHexToNVarChar(queryField: String) = "master.dbo.fn_varbintohexstr($queryField)"

/**
 * Converts a [queryField]'s value to its corresponding [State] value.
 * Any unknown values are labeled as [default]
 */
fun mapEnumToString(queryField: String, states: List<State>, default: String = "Unknown"): String
    = "(case $queryField ${states.joinToString(" ") { state -> "when ${state.queryValue} then '${state.display}'" }} else '$default' end)"

/**
 * The health condition of a metric mapped by [mapEnumToString]: healthy unless the value is the
 * display of a state marked [Health.UNHEALTHY].
 */
fun getHealthIndicatorForEnum(states: List<State>): HealthCondition {
    val unhealthy = states.filter { it.healthState == Health.UNHEALTHY }.map { it.display }
    return object : HealthCondition("not one of $unhealthy") {
        override fun isHealthy(value: Any?): Boolean = value.toString() !in unhealthy
    }
}

/**
 * Guards this String from divisionByZero errors by checking the denominator is >0.
 * Returns null if false
 */
fun String.guardDenominator(denominator: String): String =
        "CASE WHEN ($denominator > 0) THEN $this ELSE NULL END"

/**
 * Guards counters from counter resets.
 */
fun guardCounter(queryField: String) = "(case when $queryField < 0 then null else $queryField end)"

/**
 * Multiplying by 1.0 forces decimal arithmetic in SQL Server. Without it, integer byte counts
 * would use integer division, so 1536 would give 1 instead of 1.5. The parentheses keep the whole
 * expression inside the multiplication.
 */
fun byteToKibibyte(query: String): String {
    return "(1.0 * $query) / 1024"
}
