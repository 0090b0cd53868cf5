/*
 * Holds one nullable integer code, set at construction.
 */
package com.fentera.travelclient.common.event

class StatusCode (val code: Int?)
