/*
 * Walks through a capture one step at a time. The constructor or setupValuesForCurrentStep copies
 * the steps and sets the position to 0. Callers then read getCurrentStep and the photo type, and
 * call increaseCurrentStep to move on. The listed steps are kept by reference, while the upload
 * list is a separate copy.
 */
package com.gallaza.idenfysdk.core.models.documentTypeData;

import java.util.ArrayList;
import java.util.List;

/**
 * A document type and the capture of its steps: the steps it was listed with, the steps this
 * capture uploads (all of them, or those a result asks to retake) and the one being taken now.
 */
public class DocumentTypeClass {

    private final DocumentTypeEnum documentTypeEnum;
    private final List<Step> originalStepList;
    private List<Step> uploadPhotoStepList;
    private int currentStepPosition;

    public DocumentTypeClass(DocumentTypeEnum documentTypeEnum, List<Step> steps) {
        this.documentTypeEnum = documentTypeEnum;
        this.originalStepList = steps;
        setupValuesForCurrentStep(steps);
    }

    public DocumentTypeEnum getDocumentTypeEnum() {
        return documentTypeEnum;
    }

    public List<Step> getOriginalStepList() {
        return originalStepList;
    }

    /**
     * Starts a capture of the given steps from the first one.
     */
    public void setupValuesForCurrentStep(List<Step> steps) {
        uploadPhotoStepList = new ArrayList<>(steps);
        currentStepPosition = 0;
    }

    public List<Step> getUploadPhotoStepList() {
        return uploadPhotoStepList;
    }

    public int getCurrentStepPosition() {
        return currentStepPosition;
    }

    public Step getCurrentStep() {
        // Past the last step, or on an empty list, this throws IndexOutOfBoundsException, and so
        // do the two methods that call it.
        return uploadPhotoStepList.get(currentStepPosition);
    }

    public void increaseCurrentStep() {
        // There is no bounds check, so call this only while getIsReadyToOpenResults is false.
        currentStepPosition++;
    }

    /**
     * True on the last step, whose photo completes the capture.
     */
    public boolean getIsReadyToOpenResults() {
        // With [FRONT, BACK, FACE] this is true at position 2. A retake of [BACK] alone is true at
        // once. An empty list is never true, since size - 1 is -1.
        return currentStepPosition == uploadPhotoStepList.size() - 1;
    }

    /**
     * True when the current step is the face, which the face camera takes.
     */
    public boolean getIsReadyToOpenFaceCamera() {
        return getCurrentStep() == Step.FACE;
    }

    /**
     * The photo of the current step: a passport has one page, an ID card its own front and back,
     * other documents a generic front and back.
     */
    public UploadDocumentPhotoType getUploadDocumentTypeEnum() {
        switch (getCurrentStep()) {
            case FACE:
                return UploadDocumentPhotoType.FACE_PHOTO;
            case FRONT:
                if (documentTypeEnum == DocumentTypeEnum.PASSPORT) return UploadDocumentPhotoType.PASSPORT;
                // The front of a driver license or residence permit gives OTHER_FRONT.
                return documentTypeEnum == DocumentTypeEnum.ID_CARD ? UploadDocumentPhotoType.ID_CARD_FRONT : UploadDocumentPhotoType.OTHER_FRONT;
            default:
                return documentTypeEnum == DocumentTypeEnum.ID_CARD ? UploadDocumentPhotoType.ID_CARD_BACK : UploadDocumentPhotoType.OTHER_BACK;
        }
    }
}
