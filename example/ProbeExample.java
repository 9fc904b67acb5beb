/*
 * Runs one sleeping probe per command-line argument and prints its id, status and current metrics
 * on one line.
 */
import com.soltavia.app.prober.domain.Probe;

/**
 * Checks one probe per argument: each sleeps the argument's milliseconds, and a non-number throws.
 */
public class ProbeExample {

    static class SleepProbe extends Probe {

        SleepProbe(String millis) {
            // The argument serves both as the probe's id and, in checkInternal, as the sleep
            // length, so one string names the probe and sets its run time.
            setId(millis);
            setWarningMetricsThreshold(200);
            setCriticalMetricsThreshold(500);
            executionTimeout = 1000;
        }

        @Override
        protected Object checkInternal() throws Exception {
            Thread.sleep(Long.parseLong(id));
            return id;
        }
    }

    public static void main(String[] args) {
        for (String arg : args) {
            Probe probe = new SleepProbe(arg);
            probe.check();
            System.out.println(probe.getId() + " " + probe.getStatus() + " " + probe.getCurrentMetrics());
        }
    }
}
