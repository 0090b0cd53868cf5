/*
 * Marker class with no fields, so instances differ only by type.
 */
package com.fentera.travelclient.common.event

class EmptyEvent
