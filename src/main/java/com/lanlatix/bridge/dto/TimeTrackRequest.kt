/*
 * Bundles an endpoint URL and an optional session timeout with the TimeTrackData to send, as a
 * Parcelable. The nested data is written inline after the timeout, so reading consumes the url,
 * the flag and the timeout, then hands the same parcel to TimeTrackData.CREATOR.
 */
package com.lanlatix.bridge.dto

import android.os.Parcel
import android.os.Parcelable

data class TimeTrackRequest(
    var url: String? = null,
    var sessionTimeout: Int? = null,
    val data: TimeTrackData = TimeTrackData()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        // The flag separates null from zero: null writes only 0, while 30 writes 1 and then 30.
        if (sessionTimeout != null) {
            parcel.writeInt(1)
            parcel.writeInt(sessionTimeout!!)
        } else {
            parcel.writeInt(0)
        }
        data.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TimeTrackRequest> {
        override fun createFromParcel(parcel: Parcel): TimeTrackRequest {
            return TimeTrackRequest(
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                TimeTrackData.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<TimeTrackRequest?> {
            return arrayOfNulls(size)
        }
    }
}
