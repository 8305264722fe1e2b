// Stand-in for the NetworkBench APM agent (not available here): tasks that carry a trace unit.
package com.networkbench.agent.impl.api.v2;

import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

public interface TraceFieldInterface {
    void _nbs_setTrace(NBSTraceUnit unit);
}
