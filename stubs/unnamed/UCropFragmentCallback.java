// Stand-in for the fragment callback of later uCrop versions (2.2.0, the one served here, has none):
// it receives the Flip tool's crop results.
package unnamed;

public interface UCropFragmentCallback {
    void onCropResult(CropResult result);
}
