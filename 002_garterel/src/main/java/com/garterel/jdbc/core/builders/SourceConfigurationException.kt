package com.garterel.jdbc.core.builders

/**
 * A metric's database source is configured wrongly.
 */
internal class SourceConfigurationException(message: String) : ConfigurationException(message)
