package com.cyrarex.linmedia.app.rnet.endpoint

import com.cyrarex.linmedia.app.rnet.NetworkCache

/**
 * Endpoint that is fully defined at construction time. Not required in subclassing.
 */
class GenericEndpoint<T>(override val url: String,
                         override val softTtl: Long,
                         override val hardTtl: Long,
                         cache: NetworkCache,
                         clazz: Class<T>) :
        NetEndpoint<T>(cache, clazz)
