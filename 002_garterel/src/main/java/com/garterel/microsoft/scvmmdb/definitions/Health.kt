/*
 * Health marks for states; getHealthIndicatorForEnum fails only UNHEALTHY displays.
 */
package com.garterel.microsoft.scvmmdb.definitions

enum class Health {
    HEALTHY,
    UNHEALTHY
}
