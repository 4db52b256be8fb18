// Stand-in for io.fabric.sdk.android.Kit (Fabric, not served by any registry): a kit that
// Fabric starts, such as Answers.
package io.fabric.sdk.android;

public abstract class Kit {
}
