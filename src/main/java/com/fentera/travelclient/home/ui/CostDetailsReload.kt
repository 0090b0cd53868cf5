/*
 * A single mutable flag, shared by all code in the process.
 */
package com.fentera.travelclient.home.ui

/**
 * Process-wide switch, off by default and not persisted.
 */
object CostDetailsReload {
  var requested = false
}
