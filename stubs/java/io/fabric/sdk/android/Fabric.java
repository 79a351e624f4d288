// Stand-in for the Fabric crash-reporting SDK, which no registry here serves: accepts the call, does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
