/*
 * Holds a campus id, campus name and item name as mutable strings.
 */
package com.fentera.travelclient.common.data

class IdentificationData(
    var campusId:String,
    var campus:String,
    var itemName:String
)
