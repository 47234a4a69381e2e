package com.garterel.JdbcCore;

import java.util.Date;

/**
 * Builds a single Date from a separately supplied date value and time value.
 */
public interface ITimeHandler {
    public Date getDate(Object connectionDate, Object connectionTime);
}
