// Stand-in for SimpleCropView's LoadCallback (com.isseiaoki:simplecropview, not served; also
// named cl6): told when CropImageView has loaded its image.
package unnamed;

public interface LoadCallback {

    void onSuccess();

    void onError(Throwable e);
}
