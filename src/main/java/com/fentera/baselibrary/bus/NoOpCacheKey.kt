/*
 * A Glide key built with this one depends only on its other parts.
 */
package com.fentera.baselibrary.bus

import com.bumptech.glide.load.Key
import java.security.MessageDigest

/**
 * Contributes no bytes to the disk cache key digest.
 */
internal object NoOpCacheKey : Key {
    override fun updateDiskCacheKey(digest: MessageDigest) { /* no-op */ }
}
