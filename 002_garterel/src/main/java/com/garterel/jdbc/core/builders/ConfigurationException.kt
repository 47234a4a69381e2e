package com.garterel.jdbc.core.builders

/**
 * Custom exception for the Jdbc Configuration DSL.
 */
internal open class ConfigurationException(message: String) : Exception(message)
