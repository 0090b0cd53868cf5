/*
 * Holds one mutable base address that any caller may reassign at runtime.
 */
package com.fentera.travelclient.common.config

object ServerConfig {
    var baseUrl = "https://admin3-dev.example"
}
