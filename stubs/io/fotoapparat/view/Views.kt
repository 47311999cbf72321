// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Where the preview shows: the stand-in sets the picture it films as its background.
 */
class CameraView(context: Context, attrs: AttributeSet?) : View(context, attrs)

class FocusView(context: Context, attrs: AttributeSet?) : View(context, attrs)
