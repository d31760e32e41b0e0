package com.lanlatix.bridge.dto

import android.graphics.drawable.Drawable
import com.google.gson.annotations.SerializedName
import com.lanlatix.bridge.async.ConfigRequest

/**
 * Represents the remote configuration data
 *
 */
data class RemoteConfigData(
        //seconds
        @SerializedName("requests_wait_time")
        var requestWaitTimeSeconds: Int = 20,
        @SerializedName("protection_capping")
        var protectionTimes: Int = 3,
        //seconds
        @SerializedName("protection_wait_time")
        var protectionDelay: Int = 30,
        //seconds
        @SerializedName("skip_wait_time")
        var skipSeconds: Int = 15,
        //seconds
        @SerializedName("min_skip_wait_time")
        var minSkipSeconds: Int = 10,
        //seconds
        @SerializedName("mute_wait_time")
        var muteSeconds: Int = 10,
        //seconds
        @SerializedName("min_mute_wait_time")
        var minMuteSeconds: Int = 5,
        @SerializedName("max_ad_volume")
        var maxAdVolume: Int = 100,
        @SerializedName("min_ad_volume")
        var minAdVolume: Int = 0,
        @SerializedName("volume_break_point")
        var volumeBreakPoint: Int = 100,
        //seconds
        @SerializedName("cache_interval")
        var adExpireSeconds: Int = 3600,
        //seconds
        @SerializedName("pause_interval")
        var adPauseIntervalSeconds: Int = 300,

        //seconds
        @SerializedName("reward_inlevel_time")
        var rewardInLevelTimeSeconds: Int = 15,
        //seconds
        @SerializedName("reward_endlevel_time")
        var rewardEndLevelTimeSeconds: Int = 0,
        @SerializedName("reward_min_volume_level")
        var rewardMinVolumeLevel: Int = 20,
        @SerializedName("reward_inlevel_popup")
        var rewardInLevelPopupLink: String = "",
        @SerializedName("reward_endlevel_popup")
        var rewardEndLevelPopupLink: String = "",
        @SerializedName("impression_callback_enabled")
        var impressionCallbackEnabled: Boolean = false,
        @SerializedName("session_timeout")
        var sessionTimeout: Int = 0
) {
    // Declared outside the constructor, so the drawables are left out of equals, hashCode,
    // toString and copy; a copy loads its own images.
    // Transient, so Gson neither reads nor writes them.
    // Each loads once, at its first read, so Gson has set the links by then; later changes to
    // either popup link do not refresh these drawables.
    @delegate:Transient
    val rewardInLevelPopup: Drawable? by lazy {
        ConfigRequest.URLToImage(rewardInLevelPopupLink, "RemoteConfigData")
    }

    @delegate:Transient
    val rewardEndLevelPopup: Drawable? by lazy {
        ConfigRequest.URLToImage(rewardEndLevelPopupLink, "RemoteConfigData")
    }

    // Each millisecond getter recomputes from its seconds field on every read, so it follows later
    // updates. Int math overflows above 2,147,483 seconds.
    val protectionDelayMs: Int
        get() = protectionDelay * 1000

    val skipMs: Int
        get() = skipSeconds * 1000

    val minSkipMs: Int
        get() = minSkipSeconds * 1000

    val muteMs: Int
        get() = muteSeconds * 1000

    val minMuteMs: Int
        get() = minMuteSeconds * 1000

    // With the default of 3600 seconds this yields 3,600,000 ms.
    val adExpireMs: Int
        get() = adExpireSeconds * 1000

    val adPauseIntervalMs: Int
        get() = adPauseIntervalSeconds * 1000

    val requestWaitTimeMs: Int
        get() = requestWaitTimeSeconds * 1000

    val rewardInLevelTimeMs: Int
        get() = rewardInLevelTimeSeconds * 1000

    val rewardEndLevelTimeMs: Int
        get() = rewardEndLevelTimeSeconds * 1000
}
