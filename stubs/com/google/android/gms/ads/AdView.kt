// Stand-in for Google Mobile Ads' banner view (the ads SDK is not served here): a plain view that
// layouts hold, showing a grey "Ad" placeholder once an ad is asked for.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    fun loadAd(request: AdRequest) {
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
        setTextColor(Color.BLACK)
        text = "Ad"
    }
}
