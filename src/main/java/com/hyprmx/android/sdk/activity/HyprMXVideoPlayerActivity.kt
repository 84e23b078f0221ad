package com.hyprmx.android.sdk.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import video.player.VideoPlayerFragment
import video.player.VideoPlayerFragmentFactory

/** Plays the video an MRAID ad asks for (playVideo) in the video player fragment. */
class HyprMXVideoPlayerActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The factory must be in place before super.onCreate, which may restore the fragment.
        supportFragmentManager.fragmentFactory = VideoPlayerFragmentFactory(intent.getStringExtra(EXTRA_URL) ?: "")
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, VideoPlayerFragment::class.java, null)
                .commit()
        }
    }

    companion object {
        const val EXTRA_URL = "url"

        @JvmStatic
        fun intent(context: Context, url: String): Intent =
            Intent(context, HyprMXVideoPlayerActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
