/*
 * Mutable holder of error-handling settings: a message, a severity level, how much to log and
 * whether to throw. Query.getOnError creates a default instance on first call when none was set.
 */
package com.garterel.JdbcCore.Configuration;

public class ErrorConfig {

	private String message = "";
	public enum LogType {NONE, MESSAGE, MESSAGE_AND_STACKTRACE};
	private LogLevels severity = LogLevels.ERROR;
	private LogType logType = LogType.MESSAGE;
	private Boolean shouldThrow = false;
	public enum LogLevels {FATAL, ERROR, WARN, INFO, DEBUG, TRACE}
	
	/**
	 * Defaults are an empty message, ERROR severity, message-only logging and no throw.
	 */
	public ErrorConfig() {}
	public ErrorConfig(String message, LogLevels severity, LogType logType, Boolean shouldThrow) {
		this.message = message;
		this.severity = severity;
		this.logType = logType;
		this.shouldThrow = shouldThrow;
	}
	
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public LogLevels getSeverity() { return severity; }
	public void setSeverity(LogLevels severity) { this.severity = severity; }
	public LogType getLogType() { return logType; }
	public void setLogType(LogType logType) { this.logType = logType; }
	public Boolean getShouldThrow() { return shouldThrow; }
	public void setShouldThrow(Boolean shouldThrow) { this.shouldThrow = shouldThrow; }
}
