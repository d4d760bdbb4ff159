// Stand-in for Google Mobile Ads' AdRequest (the ads SDK is not served here): a request that
// com.google.android.gms.ads.AdView takes.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
