/*
 * Watches content changes and tells the listener the music stream's volume as a fraction of its
 * maximum, but only when the level differs from the last one seen.
 */
package app.adsession

import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler

internal class VolumeChangeObserver(
    handler: Handler,
    private val audioManager: AudioManager,
    private val volumeChangeListener: VolumeChangeListener,
    private var lastVolume: Int = audioManager.getStreamVolume(
        AudioManager.STREAM_MUSIC
    ),
    private val maxVolume: Int = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
) : ContentObserver(handler) {

    override fun onChange(selfChange: Boolean) {
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).also { volume ->
            if (volume != lastVolume) {
                lastVolume = volume
                // Float division: volume 7 of max 15 gives about 0.467; lastVolume and maxVolume
                // default to readings taken at construction.
                val fraction = (volume.toFloat() / maxVolume)
                volumeChangeListener.onVolumeChanged(fraction)
            }
        }
    }
}
