// Stand-in for the Level of the ihsanbal LoggingInterceptor (com.ihsanbal.logging), which the
// registry does not serve. How much of each call LoggingInterceptor writes to the log.
package com.ihsanbal.logging

enum class Level {
    /** Nothing. */
    NONE,
    /** Request method and URL, response code, message and time taken. */
    BASIC,
    /** BASIC with the request and response headers. */
    HEADERS,
    /** HEADERS with the request and response bodies. */
    BODY
}
