/*
 * Tests Probe's check through a subclass that runs a replaceable Callable and records its
 * executing thread. The tests expect elapsed time to be rated against the thresholds, expect
 * failures, null results and timeouts to be rated CRITICAL, and expect no worker thread left
 * alive.
 */
package com.soltavia.app.prober.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.Callable;
import org.junit.Test;

public class ProbeTest {

    private static class TestProbe extends Probe {

        Callable<Object> body;
        Thread worker;

        TestProbe(int warning, int critical, int timeout, Callable<Object> body) {
            setWarningMetricsThreshold(warning);
            setCriticalMetricsThreshold(critical);
            executionTimeout = timeout;
            this.body = body;
        }

        @Override
        protected Object checkInternal() throws Exception {
            // Recorded so a test can join this thread after check returns and confirm it has
            // ended.
            worker = Thread.currentThread();
            return body.call();
        }
    }

    private static Callable<Object> sleeping(long millis) {
        return () -> {
            Thread.sleep(millis);
            return "done";
        };
    }

    @Test
    public void fastProbeWithResultIsOkAndLeavesNoThread() throws Exception {
        TestProbe probe = new TestProbe(10000, 20000, 5000, () -> "done");
        probe.check();
        assertEquals("OK", probe.getStatus());
        probe.worker.join(5000);
        assertFalse(probe.worker.isAlive());
    }

    @Test
    public void elapsedTimeIsRatedAgainstThresholds() {
        // Sleeping 60 passes the warning threshold of 50 but not the critical 10000, so WARNING is
        // expected; the next probe's 60 passes both 10 and 50.
        TestProbe warning = new TestProbe(50, 10000, 20000, sleeping(60));
        warning.check();
        assertEquals("WARNING", warning.getStatus());

        TestProbe critical = new TestProbe(10, 50, 20000, sleeping(60));
        critical.check();
        assertEquals("CRITICAL", critical.getStatus());
    }

    @Test
    public void failuresAreCriticalAndAGoodRunClearsThem() throws Exception {
        TestProbe probe = new TestProbe(10000, 20000, 5000, () -> {
            throw new IllegalStateException("down");
        });
        probe.check();
        assertEquals("CRITICAL", probe.getStatus());

        // Swapping the body on the same probe shows that a good run clears the earlier CRITICAL.
        probe.body = () -> "done";
        probe.check();
        assertEquals("OK", probe.getStatus());

        probe.body = () -> null;
        probe.check();
        assertEquals("CRITICAL", probe.getStatus());

        // A timeout of 50 against a 2000 sleep forces the timeout path; the join then expects the
        // worker to have stopped within a second instead of still sleeping.
        TestProbe slow = new TestProbe(10000, 20000, 50, sleeping(2000));
        slow.check();
        assertEquals("CRITICAL", slow.getStatus());
        slow.worker.join(1000);
        assertFalse(slow.worker.isAlive());
    }
}
