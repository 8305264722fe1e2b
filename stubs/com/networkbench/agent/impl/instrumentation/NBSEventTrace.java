// Stand-in for the NetworkBench APM agent (not available here): click events are not reported.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTrace {
    public static void onClickEvent(View view) {
    }
}
