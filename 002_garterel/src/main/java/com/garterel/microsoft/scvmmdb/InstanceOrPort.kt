/*
 * Holds either an instance name string or an integer port.
 */
package com.garterel.microsoft.scvmmdb

sealed class InstanceOrPort {
    class Instance(val value: String) : InstanceOrPort()
    class Port(val value: Int) : InstanceOrPort()
}
