// Stand-in for com.comscore.streaming.ContentType (comScore 3.x streaming tag, not in the served
// 6.x): the content types the code names.
package com.comscore.streaming;

public enum ContentType {
    LongFormOnDemand,
    ShortFormOnDemand,
    Live
}
