// Stand-in for com.comscore.streaming.AdType (comScore 3.x streaming tag, not in the served 6.x):
// the ad types the code names.
package com.comscore.streaming;

public enum AdType {
    LinearOnDemandPreRoll,
    LinearOnDemandMidRoll,
    LinearOnDemandPostRoll
}
