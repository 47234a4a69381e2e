// Stands in for the teaspoon Kotlin helper library that the VMM database collector reads its SSL
// setting through; no registry serves it.
package com.vmware.kotluno.teaspoon

import com.garterel.exuno.request.ConnectionInfo

/**
 * How a connection uses SSL.
 */
enum class SslConfig {
    NoSsl, Verify, NoVerify
}

/**
 * The SSL setting "ssl_config" of an SSL parameter: "No SSL", "Verify" or "No Verify".
 */
fun ConnectionInfo.getSslConfig(): SslConfig = when (val value = get<String>("ssl_config")) {
    "No SSL" -> SslConfig.NoSsl
    "Verify" -> SslConfig.Verify
    "No Verify" -> SslConfig.NoVerify
    else -> throw IllegalArgumentException("Unknown SSL configuration '$value'.")
}
