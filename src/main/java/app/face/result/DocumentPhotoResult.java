/*
 * Carries one captured document photo with its capture step, upload type and the left, top, right
 * and bottom edges of a rectangle. The result fragment reads it from the camera view model's photo
 * result and uses the edges to draw the rectangle and to size the result image.
 */
package app.face.result;

import android.graphics.Bitmap;

import com.gallaza.idenfysdk.core.models.documentTypeData.Step;
import com.gallaza.idenfysdk.core.models.documentTypeData.UploadDocumentPhotoType;

import org.jetbrains.annotations.Nullable;

public final class DocumentPhotoResult {
    @Nullable
    private Bitmap bitmap;
    @Nullable
    private UploadDocumentPhotoType documentType;
    @Nullable
    private Integer left, top, right, bottom;

    /**
     * Stored by the constructor, but no getter reads it back.
     */
    @Nullable
    private Step step;

    /**
     * Right comes before left here, so callers pass right, left, top, bottom.
     */
    public DocumentPhotoResult(
            @Nullable Bitmap bitmap,
            @Nullable Step step,
            @Nullable UploadDocumentPhotoType documentType,
            @Nullable Integer right,
            @Nullable Integer left,
            @Nullable Integer top,
            @Nullable Integer bottom) {
        this.bitmap = bitmap;
        this.step = step;
        this.documentType = documentType;
        this.right = right;
        this.left = left;
        this.top = top;
        this.bottom = bottom;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Nullable
    public UploadDocumentPhotoType getDocumentType() {
        return documentType;
    }

    @Nullable
    public Integer getLeft() {
        return left;
    }

    @Nullable
    public Integer getTop() {
        return top;
    }

    @Nullable
    public Integer getRight() {
        return right;
    }

    @Nullable
    public Integer getBottom() {
        return bottom;
    }
}
