package unnamed;

/**
 * Receives the Flip tool's crop results (uCrop 2.2.0 has no fragment callback of its own).
 */
public interface UCropFragmentCallback {
    void onCropResult(CropResult result);
}
