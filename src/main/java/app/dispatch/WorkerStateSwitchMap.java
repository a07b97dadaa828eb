/*
 * Builds a lookup table, filled once when the class loads, that turns scheduler worker-state
 * ordinals into small case numbers.
 */
package app.dispatch;

import kotlinx.coroutines.scheduling.CoroutineScheduler;

// Maps each worker state to its case index for switch statements.
public final class WorkerStateSwitchMap {
    /**
     * The table is sized by the enum's value count, and any state not set below keeps the default
     * 0.
     */
    public static final int[] WORKER_STATE_MAP = new int[CoroutineScheduler.WorkerState.values().length];

    static {
        // Case numbers start at 1, so 0 marks an unmapped state; PARKING's ordinal slot holds 1.
        WORKER_STATE_MAP[CoroutineScheduler.WorkerState.PARKING.ordinal()] = 1;
        WORKER_STATE_MAP[CoroutineScheduler.WorkerState.BLOCKING.ordinal()] = 2;
        WORKER_STATE_MAP[CoroutineScheduler.WorkerState.CPU_ACQUIRED.ordinal()] = 3;
        WORKER_STATE_MAP[CoroutineScheduler.WorkerState.RETIRING.ordinal()] = 4;
        WORKER_STATE_MAP[CoroutineScheduler.WorkerState.TERMINATED.ordinal()] = 5;
    }
}
