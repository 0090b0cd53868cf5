/*
 * Holds two process-wide mutable flags that one screen sets for another.
 */
package com.fentera.travelclient.home.ui

object SessionFlags {
  var reloadHome: Boolean = false
  var leaveReturnMode: Boolean = false
}
