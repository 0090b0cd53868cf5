package com.fentera.travelclient.home.ui

/**
 * Process-wide switch, off by default and not persisted.
 */
object FeatureFlag {
  var enabled = false
}
