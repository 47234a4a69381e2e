/*
 * Exposes the SCVMM database collector to the framework through fixed identity strings, the three
 * schemas that describe it and three entry points. Validation checks the supplied values against
 * the connection schema only. Testing and collection pass the same ConnectionInfo to
 * testScvmmConnection and collectJdbc.
 */
package com.garterel.microsoft.scvmmdb

import com.garterel.exuno.ISelfDescribingDataCollector
import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ITestConnectionResultDefinition
import com.garterel.exuno.definition.TestConnectionResultDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.microsoft.scvmmdb.definitions.jdbcDefinition

class DataCollector : ISelfDescribingDataCollector {

    override fun getCollectorType(): String = "microsoft.scvmmdb"

    override fun getCollectorDescription(): String = "VMware Data Collector for Microsoft System Center Virtual Machine Manager"

    override fun getCollectorLabel(): String = "Microsoft System Center Virtual Machine Manager"

    override fun getCollectorVersion(): String = "2.0.1"

    override fun getEndpointDescription(): String = ""

    override fun describeTestConnectionResult(): ITestConnectionResultDefinition = TestConnectionResultDefinition()
    /**
     * The collection and connection schemas are shared single instances, while a new test-result
     * definition is built on each call.
     */
    override fun describeCollectionResult(): ICollectionResultDefinition = jdbcDefinition
    override fun describeConnectionInfo(): IConnectionInfoDefinition = connectionInfoDefinition

    /**
     * Goes through describeConnectionInfo rather than the field directly, so it validates against
     * whatever that method returns.
     */
    override fun validateConnectionInfo(connectionInfo: ConnectionInfo): ITestConnectionResult =
        describeConnectionInfo().validate(connectionInfo)

    /**
     * Does no local checks first; testScvmmConnection receives the values as given.
     */
    override fun testConnection(connectionInfo: ConnectionInfo): ITestConnectionResult = testScvmmConnection(connectionInfo)

    override fun collect(connectionInfo: ConnectionInfo): ICollectionResult = collectJdbc(connectionInfo)
}
