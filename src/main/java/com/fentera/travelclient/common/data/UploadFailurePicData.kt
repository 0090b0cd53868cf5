/*
 * Pairs a local picture path with its ossPath; as a plain class, equality is by identity.
 */
package com.fentera.travelclient.common.data

class UploadFailurePicData(
    val ossPath: String,
    val localPath: String

)
