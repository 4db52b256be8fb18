/*
 * Decides when to show an interstitial ad by counting navigations and elapsed seconds, and hands
 * the showing to an InterstitialDisplay. An ad fires once at least 3 counted visits have happened
 * and at least 420 seconds have built up; then both counters start over. pauseTimer and
 * resumeTimer bracket time that should not count.
 */
package com.cyrarex.linmedia.app.ads

import android.util.Log
import com.cyrarex.linmedia.app.navigation.BaseLocation
import com.cyrarex.linmedia.app.navigation.NavigationListener
import com.cyrarex.linmedia.app.navigation.Screen
import java.io.Serializable

open class InterstitialInjector(
        @Transient var display: InterstitialDisplay,
        var timeProvider : () -> Long = {System.currentTimeMillis()}) : NavigationListener, Serializable {

    private val TAG = InterstitialInjector::class.java.canonicalName

    private var visitCount = 0
    private val interstitialVisitLimit = 3
    private val interstitialTimeThrottle = 420L//in seconds
    // Starting at 420 means the first ad needs only 3 counted visits.
    private var timeSinceLastAdCheck = interstitialTimeThrottle //starts at the throttle so the first ad only waits on visits
    private var lastNavigationTime = timeProvider()
    private var timerPaused = false

    // Visits to MORE, SETTINGS, ABOUT and REPORT_IT change no counters.
    override fun onNavigation(location : BaseLocation) {
        if(location != Screen.MORE
                && location != Screen.SETTINGS
                && location != Screen.ABOUT
                && location != Screen.REPORT_IT){

            visitCount++
            if(!timerPaused) { //pause means DON'T count things.
                val now = timeProvider()
                // Integer division drops the sub-second part, so 2500 ms adds 2 seconds.
                timeSinceLastAdCheck += (now - lastNavigationTime)/1000 //milliseconds to seconds
                lastNavigationTime = now
            } else {
                Log.w(TAG, "Error in InterstitialInjector, onNavigation() called while the timer was paused", IllegalStateException())
            }

            if (visitCount >= interstitialVisitLimit && timeSinceLastAdCheck >= interstitialTimeThrottle){
                visitCount = 0
                display.displayInterstitial({}, {})
                timeSinceLastAdCheck = 0
            }
        }
    }

    fun pauseTimer(){
        val now = timeProvider()
        // lastNavigationTime is left as it is, and resumeTimer resets it, so the paused span never
        // counts.
        timeSinceLastAdCheck += (now - lastNavigationTime)/1000 //milliseconds to seconds
        timerPaused = true
    }
    fun resumeTimer(){
        lastNavigationTime = timeProvider()
        timerPaused = false
    }

    fun decrementVisits(amount : Int = 1){
        visitCount -=amount
    }
    fun resetVisits(){
        visitCount = 0
    }

    fun getThrottleTime() : Long {
        return interstitialTimeThrottle
    }
    fun incTimeSinceLastVisit(time : Long){
        timeSinceLastAdCheck += time
    }

}
