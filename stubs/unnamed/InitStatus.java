// Stand-in for Google Mobile Ads' InitializationStatus (an ad service, not rebuilt here): the
// state handed to InitListener once initialising is done; no adapter reports anything.
package unnamed;

public final class InitStatus {

    InitStatus() {
    }
}
