package com.garterel.microsoft.scvmmdb

/**
 * Representation of a username. Can be either a SQL only username or
 * a hybrid LDAP username, which requires a domain.
 *
 * @param name Username.
 * @property domain LDAP only. Name of domain. Not required for SQL login.
 */
sealed class User(val name: String) {
    /**
     * name holds only the part after the backslash, and domain the part before it.
     */
    class LDAP(val domain: String, name: String) : User(name)
    class SQL(name: String) : User(name)
}
