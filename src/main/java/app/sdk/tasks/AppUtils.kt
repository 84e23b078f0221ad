/*
 * Groups small Android helpers: a runtime permission check, MD5 hex hashing through
 * HexByteFormatter, media-scanner broadcasts, reading requested manifest permissions, working out
 * screen orientation, pulling a URL out of JSON and converting HTML to Spanned. The methods share
 * no state with one another, and none needs to be called before another. Only getValidUrl reports
 * problems to a ClientErrorControllerIf. It falls back to the caller's defaultValue instead of
 * throwing when the key is missing, empty or holds a malformed URL.
 */
package app.sdk.tasks

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Surface

import androidx.core.content.ContextCompat

import app.activity.tasks.AdWebViewClient.JsonFields

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.utility.HyprMXLog

import java.io.File
import java.io.IOException
import java.net.URISyntaxException
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONException
import org.json.JSONObject

object AppUtils {

    /**
     * Starts at 1; as an AtomicInteger it can be incremented from several threads without lost
     * updates.
     */
    @JvmField
    val counter = AtomicInteger(1)

    @JvmField
    var cachedSampleRate: Float = -1f

    @JvmStatic
    fun hasWriteStoragePermission(context: Context): Boolean {
        // Reflects only the current runtime grant state, so it returns false both when the
        // permission is denied and when it was never requested.
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Hashes the string's bytes (Kotlin's toByteArray uses UTF-8) and renders the 16-byte digest
     * as 32 lowercase hex characters, two per byte.
     */
    fun md5(data: String): String {
        val diggest = MessageDigest.getInstance("MD5")
        val result = diggest.digest(data.toByteArray())
        return result.joinToString("", transform = HexByteFormatter)
    }

    @JvmStatic
    fun scanMediaFile(context: Context, photoPath: String) {

        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri: Uri = Uri.fromFile(File(photoPath))
        mediaScanIntent.data = contentUri
        context.sendBroadcast(mediaScanIntent)
    }

    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun getRequestedPermissions(context: Context): List<String> {
        // Reads the requested permissions from this package's manifest; a failed package lookup
        // throws NameNotFoundException to the caller.
        val permissions =
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        val list = ArrayList<String>()
        // requestedPermissions is null when the manifest requests none, so both branches return a
        // list that is empty in that case.
        if (permissions != null) {
            for (permission in permissions) {
                list.add(permission)
            }
        } else {
            return list
        }
        return list
    }

    /**
     * Checks the screen orientation of the device and returns it as an
     * ActivityInfo screen orientation constant.
     */
    fun getScreenOrientation(activity: Activity): Int {
        val rotation =
            activity.windowManager.defaultDisplay.rotation
        // Metrics follow the current rotation, so width and height swap as the device turns;
        // together with rotation they reveal the natural orientation.
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(
            dm
        )
        val width: Int = dm.widthPixels
        val height: Int = dm.heightPixels

        // Rotation and the current aspect together reveal the natural orientation. For example,
        // rotation 90 with width greater than height means a portrait-natural device, so the
        // result is landscape. Equal width and height fall to the landscape branch.
        // if the device's natural orientation is portrait:
        return if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
            // Portrait-natural device: for example, rotation 0 at 1080x1920 returns portrait and
            // rotation 180 returns reverse portrait.
            when (rotation) {
                Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                else -> {
                    HyprMXLog.e("Unknown screen orientation. Defaulting to portrait.")
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        } else {
            // if the device's natural orientation is landscape or if the device
            // is square:
            when (rotation) {
                // Landscape-natural or square device: for example, a 1920x1200 screen at rotation
                // 0 returns landscape, and a 90 turn makes it portrait.
                Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                else -> {
                    HyprMXLog.e("Unknown screen orientation. Defaulting to landscape.")
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        }
    }

    @Throws(JSONException::class)
    fun getValidUrl(
        json: JSONObject,
        key: String,
        defaultValue: String?,
        logError: Boolean,
        clientErrorController: ClientErrorControllerIf
    ): String? {
        // value holds the fallback, which is returned for a missing key, an empty string, a
        // malformed URL or a URL with illegal URI characters.
        var value = defaultValue
        // Indexing the JSONObject throws when the key is absent, which serves as the existence
        // check that returns the default early.
        try {
            json[key]
        } catch (e: JSONException) {
            return value
        }
        // Any JSONException raised here is not caught and reaches the caller.
        var validUrl: String? = JsonFields.getString(json, key)
        if (TextUtils.isEmpty(validUrl)) {
            HyprMXLog.d("URL for $key is null or empty")
        } else {
            var url: URL? = null
            try {
                // The URL constructor throws MalformedURLException, a subclass of IOException, for
                // example when the string has no known protocol.
                url = URL(validUrl)
            } catch (e: IOException) {
                if (logError) {
                    val msg = "URL for $key is invalid"
                    HyprMXLog.e(msg)
                    clientErrorController.sendClientError(
                        ClientErrorType.HYPRErrorTypeJSONParsingFailure,
                        msg,
                        3
                    )
                }
                // url stays null after this reset, so the toURI check is skipped and the default
                // is what gets returned below.
                validUrl = value
            }
            if (url != null) {
                try {
                    // toURI parses more strictly than URL and rejects characters such as unescaped
                    // spaces that URL accepts.
                    url.toURI()
                } catch (e: URISyntaxException) {
                    if (logError) {
                        val msg = "URL for $key contains invalid characters"
                        HyprMXLog.e(msg)
                        clientErrorController.sendClientError(
                            ClientErrorType.HYPRErrorTypeJSONParsingFailure,
                            msg,
                            3
                        )
                    }
                    return value
                }
            }
            value = validUrl
        }
        return value
    }

    fun toSpanned(spanText: String): Spanned {
        // The flag FROM_HTML_OPTION_USE_CSS_COLORS and the two-argument fromHtml exist only from
        // API 24, so older versions use the one-argument form.
        return if (Build.VERSION.SDK_INT >= 24) {
            Html.fromHtml(spanText, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
        } else {
            Html.fromHtml(spanText)
        }
    }

}
