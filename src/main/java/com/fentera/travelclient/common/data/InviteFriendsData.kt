/*
 * Holds an availability flag together with an invitation code string.
 */
package com.fentera.travelclient.common.data

data class InviteFriendsData(
    val available: Boolean,
    val invitationCode: String
)
