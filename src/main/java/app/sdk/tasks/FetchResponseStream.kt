package app.sdk.tasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

internal class FetchResponseStream {

    /**
     * @returns the result of calling [BitmapFactory.decodeStream] on the input stream.
     */
    operator fun invoke(inputStream: InputStream?): Bitmap? {
        // use closes the stream even if decoding throws; undecodable data yields null.
        return inputStream.use { BitmapFactory.decodeStream(it) }
    }
}
