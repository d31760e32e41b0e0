/*
 * Holds session setup values that Gson fills from JSON and that Android passes between components
 * as a Parcelable. writeToParcel and Creator.createFromParcel must handle the fields in the same
 * order. Each nullable Boolean is stored as a presence flag followed by its value, so null
 * survives the round trip.
 */
package com.lanlatix.bridge.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InitData(
    @SerializedName("session_id")
    var sessionId: String? = "",

    @SerializedName("country")
    var country: String? = "",

    @SerializedName("gdpr_applies")
    var gdprApplies: Boolean? = false,

    @SerializedName("ccpa_applies")
    var ccpa_applies: Boolean? = false,

    @SerializedName("tracking_session_event_api")
    var trackingSessionEventApi: String? = "",

    var playOnIdentifier: String? = "",

    var packageId: String? = "",

    var sdkVersion: String = "",

    ) : Parcelable {

    /**
     * A missing value is treated as false.
     */
    fun getGdprSafe(): Boolean {
        return gdprApplies ?: false
    }

    fun getCcpaSafe(): Boolean {
        return ccpa_applies ?: false
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel exactly, or every later field shifts. A null
     * gdprApplies writes a single 0, true writes 1 then 1, and false writes 1 then 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sessionId)
        parcel.writeString(country)
        parcel.let {
            if (gdprApplies != null) {
                it.writeInt(1)
                it.writeInt(if (gdprApplies == true) 1 else 0)
            } else {
                it.writeInt(0)
            }
        }
        parcel.let {
            if (ccpa_applies != null) {
                it.writeInt(1)
                it.writeInt(if (ccpa_applies == true) 1 else 0)
            } else {
                it.writeInt(0)
            }
        }
        parcel.writeString(trackingSessionEventApi)
        parcel.writeString(playOnIdentifier)
        parcel.writeString(packageId)
        parcel.writeString(sdkVersion)
    }

    class Creator : Parcelable.Creator<InitData> {
        override fun createFromParcel(parcel: Parcel): InitData {
            return InitData(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<InitData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InitData> = Creator()
    }
}
