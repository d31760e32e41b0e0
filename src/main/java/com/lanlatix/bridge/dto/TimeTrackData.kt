/*
 * Holds one time-tracking event, with Gson field names for JSON and Parcelable support for passing
 * between Android components. The secondary constructor copies identifiers from an InitData.
 * writeToParcel and createFromParcel must read and write fields in the same order, and each
 * nullable enum or Long is preceded by an int presence flag.
 */
package com.lanlatix.bridge.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TimeTrackData(
    @SerializedName("session_id") var sessionId: String? = "",
    @SerializedName("event_id") var eventId: EventId? = EventId.SESSION_START,
    @SerializedName("playon_id") var playonId: String? = "",
    @SerializedName("package_id") var packageId: String? = "",
    @SerializedName("sdk_version") var sdkVersion: String = "",
    @SerializedName("platform") val platform: String = "android",
    @SerializedName("session_length") var sessionLength: Long? = null
) : Parcelable {
    /**
     * Starts from the defaults, so eventId stays SESSION_START, sessionLength stays null and
     * platform stays android.
     */
    constructor(initData: InitData) : this() {
        packageId = initData.packageId
        playonId = initData.playOnIdentifier
        sessionId = initData.sessionId
        sdkVersion = initData.sdkVersion
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sessionId)
        // Flag 1 means an enum name follows and flag 0 means null, so the reader knows whether to
        // read a string.
        if (eventId != null) {
            parcel.writeInt(1)
            // The enum is sent by name and rebuilt with valueOf, which throws on an unknown name.
            parcel.writeString(eventId!!.name)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(playonId)
        parcel.writeString(packageId)
        parcel.writeString(sdkVersion)
        parcel.writeString(platform)
        // A null length writes only 0, while a length of 120 writes 1 and then 120.
        if (sessionLength != null) {
            parcel.writeInt(1)
            parcel.writeLong(sessionLength!!)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TimeTrackData> {
        override fun createFromParcel(parcel: Parcel): TimeTrackData {
            return TimeTrackData(
                parcel.readString(),
                if (parcel.readInt() != 0) EventId.valueOf(parcel.readString()!!) else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readLong() else null
            )
        }

        override fun newArray(size: Int): Array<TimeTrackData?> {
            return arrayOfNulls(size)
        }
    }
}
