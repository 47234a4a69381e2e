/*
 * Builds the catalog of fatal error definitions for checks against a SQL Server instance that
 * hosts a VMM database. Each enum constant overrides errorDefinition to chain one
 * FatalErrorDefinition from two strings plus a category, description and recommendation. The
 * object's single function maps every constant to its definition. Because errorDefinition is a
 * function, not a stored value, each call builds a new definition object.
 */
package com.garterel.microsoft.scvmmdb.definitions

import com.garterel.exuno.common.ExUnoErrorCategory
import com.garterel.exuno.definition.IErrorDefinition
import com.garterel.exuno.definition.errors.FatalErrorDefinition
import com.vmware.reprlib.Repr

internal object MicrosoftSqlServerErrorDefinitions {
    /**
     * values() yields the constants in declaration order, so the list has ten definitions from
     * HOST_VALIDATION to VMM_SUPPORTED_VERSION. A constant added to FatalError is included here
     * with no further change.
     */
    fun getAllErrorDefinitions(): List<IErrorDefinition> = FatalError.values().map { it.errorDefinition() }

    /**
     * Error checks can name a failure by constant. The first constructor string is the key, and it
     * does not always match the constant name, as with IS_SQL_SERVER and
     * "sql_server_target_check".
     */
    enum class FatalError {
        HOST_VALIDATION {
            override fun errorDefinition(): FatalErrorDefinition = FatalErrorDefinition("host_validation", "Host Validation")
                .withCategory(ExUnoErrorCategory.CONNECTIVITY)
                .withDescription("Could not connect to the server.")
                .withRecommendation("Verify your host settings.")
        },

        /**
         * Repr.repr formats the parameter name inside the recommendation, so the text shows it the
         * same way other messages built with that library do.
         */
        PORT_VALIDATION {
            override fun errorDefinition(): FatalErrorDefinition = FatalErrorDefinition("port_validation", "Port Validation")
                .withCategory(ExUnoErrorCategory.CONNECTIVITY)
                .withDescription("Port was not in acceptable range of 1 to 65535.")
                .withRecommendation("Change the ${Repr.repr("instance_or_port")} parameter to either the instance name or a port in range 1 to 65535.")
        },

        /**
         * The key "ssl_certificate_validation" differs from the constant name, so code matching on
         * the string must use the key, not INVALID_SSL_CERTIFICATE.
         */
        INVALID_SSL_CERTIFICATE {
            override fun errorDefinition(): FatalErrorDefinition = FatalErrorDefinition("ssl_certificate_validation", "SSL Certificate Validation")
                .withCategory(ExUnoErrorCategory.CONFIGURATION)
                .withDescription("The given SSL certificate is invalid or does not exist.")
                .withRecommendation("Ensure that a valid SSL certificate is present or change the SSL settings.")
        },

        SSL_NOT_SUPPORTED {
            override fun errorDefinition(): FatalErrorDefinition = FatalErrorDefinition("ssl_support", "SSL Support")
                .withCategory(ExUnoErrorCategory.CONFIGURATION)
                .withDescription("SSL mode currently set is not supported by the server.")
                .withRecommendation("Verify your SSL settings.")
        },

        /**
         * The description is set before the category here, unlike the first four constants, but
         * each constant still sets all three fields.
         */
        USER_AUTHENTICATION {
            override fun errorDefinition(): FatalErrorDefinition = FatalErrorDefinition("user_authentication", "User Authentication")
                .withDescription("Authentication for the provided user failed.")
                .withCategory(ExUnoErrorCategory.AUTHENTICATION)
                .withRecommendation("Verify your user credentials.")
        },

        /**
         * The escaped "\\" in the recommendation literal produces a single backslash, the domain
         * separator the message refers to.
         */
        DOMAIN_FORMAT_VALIDATION {
            override fun errorDefinition(): FatalErrorDefinition = FatalErrorDefinition("domain_validation", "Domain Format Validation")
                .withDescription("The supplied LDAP username is not in the required format.")
                .withCategory(ExUnoErrorCategory.AUTHENTICATION)
                .withRecommendation("Verify that the format for a LDAP user is 'domain\\user and that a standard username does not contain the character '\\'.")
        },

        DATABASE_CONNECTION {
            override fun errorDefinition(): FatalErrorDefinition = FatalErrorDefinition("database_connection", "Database Connection")
                .withDescription("A connection to the database could not be obtained.")
                .withCategory(ExUnoErrorCategory.CONNECTIVITY)
                .withRecommendation("Verify that the database is running and accepting connections.")
        },

        IS_SQL_SERVER {
            override fun errorDefinition(): FatalErrorDefinition = FatalErrorDefinition("sql_server_target_check", "SQL Server Target Check")
                .withDescription("The target is not a SQL Server.")
                .withCategory(ExUnoErrorCategory.CONFIGURATION)
                .withRecommendation("Make sure that the connection info provided points to a SQL Server.")
        },

        /**
         * This check and the version check are the only two in the DEPENDENCIES category.
         */
        IS_VMM_DATABASE {
            override fun errorDefinition(): FatalErrorDefinition = FatalErrorDefinition("vmm_database_check", "VMM Database Check")
                .withDescription("The instance does not contain an VMM database.")
                .withCategory(ExUnoErrorCategory.DEPENDENCIES)
                .withRecommendation("Make sure that the connection points to the SQL Server Instance hosting the VMM database (VirtualManagerDB).")
        },

        VMM_SUPPORTED_VERSION {
            override fun errorDefinition(): FatalErrorDefinition = FatalErrorDefinition("vmm_supported_version", "VMM Supported Version")
                .withCategory(ExUnoErrorCategory.DEPENDENCIES)
                .withDescription("Virtual Machine Manager must be version 2012 or later.")
                .withRecommendation("Upgrade VMM to a current version.")
        };

        /**
         * Because this is abstract, every constant must supply its own definition or the enum does
         * not compile.
         */
        abstract fun errorDefinition(): FatalErrorDefinition
    }
}
