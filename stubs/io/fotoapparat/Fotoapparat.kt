// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
// The camera films a picture: the file that the system property fotoapparat.picture.back (or .front)
// names, or a plain grey one. Once started it hands the frame processor a frame of the preview size,
// in NV21 and turned as the lens's sensor is, every 100 ms until it is stopped.
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.error.CameraErrorListener
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.parameter.Capabilities
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.LensPosition
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.parameter.camera.CameraParameters
import io.fotoapparat.preview.Frame
import io.fotoapparat.preview.FrameProcessor
import io.fotoapparat.result.PendingResult
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Unlike the library, this class opens no camera. Each start only turns a picture file, or grey,
 * into one frame, then hands that same frame over and over.
 */
class Fotoapparat internal constructor(
    private val context: Context,
    private val view: CameraView?,
    private val lens: LensPosition?,
    private val previewResolution: Resolution?,
    private var focusMode: FocusMode?,
    private val frameProcessor: FrameProcessor?,
    private val errorListener: CameraErrorListener?,
) {
    private var frames: ScheduledExecutorService? = null

    fun getCurrentParameters() =
        PendingResult(if (previewResolution != null && focusMode != null) CameraParameters(previewResolution, focusMode!!) else null)

    fun updateConfiguration(update: UpdateConfiguration) {
        update.focusMode?.invoke(Capabilities.focusModes)?.let { focusMode = it }
    }

    fun start() {
        if (frames != null) return
        val frame = try {
            frameOf(lens ?: throw CameraException("no camera at the selected lens position"),
                previewResolution ?: throw CameraException("no preview resolution selected"))
        } catch (e: CameraException) {
            errorListener?.onError(e)
            return
        }
        frames = Executors.newSingleThreadScheduledExecutor().apply {
            scheduleAtFixedRate({ frameProcessor?.process(frame) }, 0, 100, TimeUnit.MILLISECONDS)
        }
    }

    fun stop() {
        frames?.shutdownNow()
        frames = null
    }

    private fun frameOf(lens: LensPosition, size: Resolution): Frame {
        val rotation = Capabilities.sensorRotation(lens)
        val path = System.getProperty("fotoapparat.picture." + if (lens == LensPosition.Back) "back" else "front")
            ?: return Frame(size, ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }, rotation)
        val bytes = try { File(path).readBytes() } catch (e: IOException) { throw CameraException("cannot read the picture $path", e) }
        val picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw CameraException("cannot decode the picture $path")
        view?.background = BitmapDrawable(context.resources, picture)
        val sensor = Bitmap.createBitmap(picture, 0, 0, picture.width, picture.height, Matrix().apply { postRotate(rotation.toFloat()) }, true)
        return Frame(size, nv21(Bitmap.createScaledBitmap(sensor, size.width, size.height, true)), rotation)
    }

    private fun nv21(bitmap: Bitmap): ByteArray {
        val w = bitmap.width
        val h = bitmap.height
        val argb = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        val out = ByteArray(w * h * 3 / 2)
        var uv = w * h
        for (y in 0 until h) for (x in 0 until w) {
            val c = argb[y * w + x]
            val r = c shr 16 and 0xff
            val g = c shr 8 and 0xff
            val b = c and 0xff
            out[y * w + x] = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).toByte()
            if (y % 2 == 0 && x % 2 == 0) {
                out[uv++] = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).toByte()
                out[uv++] = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).toByte()
            }
        }
        return out
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = FotoapparatBuilder(context)
    }
}

class FotoapparatBuilder internal constructor(private val context: Context) {
    private var view: CameraView? = null
    private var lens: ((Iterable<LensPosition>) -> LensPosition?)? = null
    private var previewResolution: ((Iterable<Resolution>) -> Resolution?)? = null
    private var focusMode: ((Iterable<FocusMode>) -> FocusMode?)? = null
    private var frameProcessor: FrameProcessor? = null
    private var errorListener: CameraErrorListener? = null

    fun into(view: CameraView?) = apply { this.view = view }
    fun lensPosition(selector: (Iterable<LensPosition>) -> LensPosition?) = apply { lens = selector }
    fun previewResolution(selector: (Iterable<Resolution>) -> Resolution?) = apply { previewResolution = selector }
    fun focusMode(selector: (Iterable<FocusMode>) -> FocusMode?) = apply { focusMode = selector }
    fun frameProcessor(processor: FrameProcessor?) = apply { frameProcessor = processor }
    fun cameraErrorCallback(listener: CameraErrorListener) = apply { errorListener = listener }

    // The stand-in shows the picture as it is and takes no full-size photos: these choices change nothing.
    fun previewScaleType(scaleType: ScaleType) = this
    fun photoResolution(selector: (Iterable<Resolution>) -> Resolution?) = this
    fun focusView(focusView: FocusView?) = this

    /**
     * A selector left unset gives null here, so start reports a CameraException. The library
     * instead falls back to its own default lens and configuration.
     */
    fun build() = Fotoapparat(context, view, lens?.invoke(Capabilities.lensPositions),
        previewResolution?.invoke(Capabilities.resolutions), focusMode?.invoke(Capabilities.focusModes), frameProcessor, errorListener)
}
