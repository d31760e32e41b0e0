/*
 * Session event identifiers, which Gson serializes as sessionStart or sessionEnd.
 */
package com.lanlatix.bridge.dto

import com.google.gson.annotations.SerializedName

enum class EventId {
    @SerializedName("sessionStart")
    SESSION_START,

    @SerializedName("sessionEnd")
    SESSION_END
}
