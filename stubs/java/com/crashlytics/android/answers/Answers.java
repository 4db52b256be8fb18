// Stand-in for com.crashlytics.android.answers.Answers (Fabric Answers kit, not served by any
// registry): the kit the app gives Fabric; it sends nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
