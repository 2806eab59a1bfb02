// Stand-in for Facebook Audience Network's Ad (an ad service, not rebuilt here): the type that
// listener callbacks name.
package com.facebook.ads;

public interface Ad {
}
