package com.garterel.JdbcCore;

import java.util.Date;

/**
 * Builds a single Date from a row's separately supplied timestamp value and timezone value.
 */
public interface ITimeHandler {
    public Date getDate(Object timestamp, Object timezone);
}
