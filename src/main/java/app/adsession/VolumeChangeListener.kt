package app.adsession

/** Hears the media volume change, as a fraction of the maximum. */
internal interface VolumeChangeListener {
    fun onVolumeChanged(volume: Float)
}
