/*
 * Times a subclass-supplied check on its own thread and rates it OK, WARNING or CRITICAL. check()
 * runs checkInternal through a single-thread executor, records start and end times in
 * milliseconds, and stores the elapsed time in currentMetrics. The caller waits up to
 * executionTimeout milliseconds. Any exception, timeout or null result marks the probe CRITICAL;
 * otherwise the elapsed time is compared with the warning and critical thresholds. The other
 * members are accessors for the configuration and the last outcome.
 */
package com.soltavia.app.prober.domain;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

public abstract class Probe {
    
    private final static java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(Probe.class.getName()); 

    protected String id;
    protected String label;
    protected boolean vital = false;
    protected int warningMetricsThreshold;
    protected int criticalMetricsThreshold;
    protected long currentMetrics;
    protected String status = "";
    protected long startingTime;
    protected long endingTime;
    protected int executionTimeout;

    public Probe() {
    }
    
    /**
     * Subclasses do the actual probing here; returning null or throwing makes the run CRITICAL.
     */
    protected abstract Object checkInternal() throws Exception;

    /**
     * Runs checkInternal within the execution timeout and rates the elapsed time
     * against the warning and critical thresholds.
     */
    public void check() {
        // Clearing status first lets the isEmpty test below tell whether an error path already set
        // CRITICAL during this run.
        status = "";
        // A new executor is created for each call and shut down after the wait.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Object> f = executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                Object value = null;
                try {
                    startingTime = System.currentTimeMillis();
                    LOGGER.log(Level.FINE, "Probe {0} started at {1}", new Object[]{id, startingTime});
                    value = checkInternal();
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Error while probing internally", ex);
                    status = "CRITICAL";
                } finally {
                    endingTime = System.currentTimeMillis();
                    LOGGER.log(Level.FINE, "Probe {0} finished at {1}", new Object[]{id, endingTime});
                    // Computed in finally, so a failing checkInternal still records how long it
                    // ran.
                    currentMetrics = endingTime - startingTime;
                    LOGGER.log(Level.FINE, "Probe {0} took {1}", new Object[]{id, currentMetrics});
                }
                return value;
            }
        });
        Object result = null;
        try {
            // Waits at most executionTimeout milliseconds; on a timeout the task is cancelled with
            // an interrupt.
            result = f.get(executionTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            f.cancel(true);
            LOGGER.log(Level.SEVERE, "Error while probing", e);
            status = "CRITICAL";
        }
        // shutdown does not wait for the task to finish.
        executor.shutdown();
        if (status.isEmpty()) {
            if (result == null) {
                status = "CRITICAL";
            } else if (currentMetrics < warningMetricsThreshold) {
                status = "OK";
            } else if (currentMetrics >= warningMetricsThreshold && currentMetrics < criticalMetricsThreshold) {
                status = "WARNING";
            } else if (currentMetrics >= criticalMetricsThreshold) {
                status = "CRITICAL";
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isVital() {
        return vital;
    }

    public void setVital(boolean vital) {
        this.vital = vital;
    }

    public int getWarningMetricsThreshold() {
        return warningMetricsThreshold;
    }

    public void setWarningMetricsThreshold(int warningMetricsThreshold) {
        this.warningMetricsThreshold = warningMetricsThreshold;
    }

    public int getCriticalMetricsThreshold() {
        return criticalMetricsThreshold;
    }

    public void setCriticalMetricsThreshold(int criticalMetricsThreshold) {
        this.criticalMetricsThreshold = criticalMetricsThreshold;
    }

    public long getCurrentMetrics() {
        return currentMetrics;
    }

    public void setCurrentMetrics(long currentMetrics) {
        this.currentMetrics = currentMetrics;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The next check() call clears and replaces any value set here.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
