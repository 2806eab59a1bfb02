// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (an ad service, not rebuilt
// here): told when the SDK has initialised.
package unnamed;

public interface InitListener {

    void onInitializationComplete(InitStatus status);
}
