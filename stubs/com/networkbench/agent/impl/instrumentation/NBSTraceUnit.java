// Stand-in for the NetworkBench APM agent (not available here): one traced unit of work.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
