/*
 * Captures uncaught exceptions as stored, deduplicated crash reports and later sends them in
 * batches. The constructor installs this object as the process-wide default uncaught-exception
 * handler and keeps the previous one. uncaughtException then has reportException build a report
 * for the exception store before chaining to that earlier handler. Sending runs on a private
 * "ExWorker" HandlerThread: sendEventsIfDue or the reporter's due callback posts sendEventsTask.
 * That task drains up to batchSize stored reports, wraps each one as an event and asks the
 * exception reporter to flush. The store, reporter and handler are shared by all of these paths
 * and are created once through getInstance.
 */
package com.evrovan.plus.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.AppEvent;
import com.evrovan.plus.model.report.CrashReport2;
import com.evrovan.plus.util.DeviceHelper;
import com.evrovan.plus.util.LogUtil2;
import com.evrovan.plus.util.TaskExecutor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getCanonicalName();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private ExceptionReporter exceptionReporter;
    private ExceptionStore exceptionStore;
    private static CrashHandler instance = null;
    private static int maxLength = 512;
    /**
     * Upper bound on the number of stored reports taken from the store in one drain.
     */
    private static int batchSize = 5;

    private Handler handler = null;

    private CrashHandler(Context context) {
        this.context = context;
        // reportCallback is a field initializer, so it is already assigned when the constructor
        // body passes it here. The reporter is a singleton, so it keeps only the callback from its
        // first creation.
        exceptionReporter = ExceptionReporter.getReporter(context, reportCallback);
        exceptionStore = new ExceptionStore(context);
        HandlerThread thread = new HandlerThread("ExWorker");
        thread.start();
        handler = new Handler(thread.getLooper());
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            // The previous default handler may be null. It is kept so that a crash still reaches
            // it after being recorded.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * Synchronized so that concurrent first calls create one instance, and with it one default
     * handler and one worker thread. Later calls ignore their context argument.
     */
    public synchronized static CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    /**
     * Prints the full trace of t and, when the root cause is a different object, prints the root
     * cause's trace again after it, all into one string. Returns null when t is null or printing
     * throws. cause must be non-null whenever it differs from t.
     */
    private static String formatStackTraces(Throwable t, Throwable cause) {
        String result = null;
        if (t != null) {
            try {
                StringWriter buffer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(buffer);
                t.printStackTrace(printWriter);
                if (cause != t) {
                    cause.printStackTrace(printWriter);
                }
                result = buffer.toString();
                printWriter.close();
                buffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Follows getCause links to the last throwable in the chain. An exception with no cause is
     * returned as it is. t must not be null.
     */
    private static Throwable getRootCause(Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }

    /**
     * The result always holds exactly one entry: the crashing thread's name mapped to the
     * formatted trace.
     */
    private Map<String, ?> buildTraces(Thread t, String stackTraceString, Map<Thread, StackTraceElement[]> allThreads) {
        Map<String, String> traceMap = new HashMap<String, String>();
        traceMap.put(t.getName(), stackTraceString);
        return traceMap;
    }

    /**
     * Returns the innermost stack frame as text. reportException uses it to build the id that
     * makes repeat crashes share one stored record.
     */
    private String getTopFrame(Throwable cause) {
        return cause.getStackTrace()[0].toString();
    }

    private Map<String, ?> collectDeviceInfo() {
        Map<String, Object> deviceInfo = new HashMap<String, Object>();
        deviceInfo.put("network", DeviceHelper.getNetworkType(context));
        deviceInfo.put("osVer", DeviceHelper.getInfo(context).getOsVer());
        deviceInfo.put("api", DeviceHelper.getInfo(context).getApi());
        deviceInfo.put("kernel", DeviceHelper.getInfo(context).getKernel());
        deviceInfo.put("lang", DeviceHelper.getInfo(context).getLang());
        deviceInfo.put("country", DeviceHelper.getInfo(context).getCountry());
        deviceInfo.put("sdk", DeviceHelper.getInfo(context).getSdk());

        // Sizes are taken from fixed array indices and added only when non-null, so the "ram",
        // "rom" or "sdcard" keys can be absent.
        Long[] ramSizes = DeviceHelper.getRAMSizes();
        if (ramSizes[1] != null) {
            deviceInfo.put("ram", ramSizes[1]);
        }
        Long[] storage = DeviceHelper.getStorageSizes();
        if (storage[1] != null) {
            deviceInfo.put("rom", storage[1]);
        }
        if (storage[3] != null) {
            deviceInfo.put("sdcard", storage[3]);
        }
        return deviceInfo;
    }

    private String collectLogcat() {
        return null;
    }

    private TaskExecutor.SafeTask sendEventsTask = new TaskExecutor.SafeTask() {

        // Runs on the ExWorker thread. Each report's ts and appVer are cleared because the
        // wrapping event already carries appVer and is stamped with nowMillis, the drain time. The
        // per-slot counts are what remain as timing data. flush is called only when at least one
        // report was drained.
        @Override
        public void runTask() {
            long nowMillis = System.currentTimeMillis();
            List<CrashReport2> drainedEvents = exceptionStore.drainEvents(batchSize);
            if (drainedEvents.size() > 0) {
                for (int i = 0; i < drainedEvents.size(); i++) {
                    CrashReport2 crashReport = drainedEvents.get(i);
                    String appVer = crashReport.appVer;
                    crashReport.ts = null;
                    crashReport.appVer = null;
                    AppEvent appEvent = new AppEvent(6, nowMillis, appVer, crashReport);
                    exceptionReporter.addEvent(appEvent);
                }
                exceptionReporter.flush();
            }
        }
    };

    /**
     * Posts a drain only when exception collection is enabled and the reporter's isReportDue check
     * passes, which requires more than an hour since its last report and a Wi-Fi connection.
     */
    public void sendEventsIfDue(long currentTime) {
        if (SogouPlus.willCollectException()
                && exceptionReporter.isReportDue(currentTime)) {
            handler.post(sendEventsTask);
        }
    }

    /**
     * Builds a report and stores it without sending it. The id is the root cause's class name plus
     * its top frame, for example "java.lang.NullPointerException: com.x.A.run(A.java:10)". Crashes
     * at the same place therefore share one stored record and only raise its count. Any exception
     * thrown while building is caught and logged, so the crash path itself does not throw from
     * here.
     */
    public void reportException(Thread t, Throwable ex, Map<Thread, StackTraceElement[]> allThreads, long crashTime) {
        try {
            Throwable rootCause = getRootCause(ex);
            String traceString = formatStackTraces(ex, rootCause);
            LogUtil2.error(TAG, "in uncaughtException, thread name is " + t.getName()
                    + ", ex is " + traceString);

            if (SogouPlus.willCollectException()) {
                String topFrame = String.format("%s: %s", rootCause.getClass().getName(), getTopFrame(rootCause));
                CrashReport2 cr = new CrashReport2();
                cr.id = topFrame;
                cr.name = rootCause.toString();
                // The thread label has the form "processName#threadName".
                cr.thread = String.format("%s#%s",
                        DeviceHelper.getProcessName(android.os.Process.myPid()), t.getName());
                cr.traces = buildTraces(t, traceString, allThreads);
                cr.device = collectDeviceInfo();
                cr.logcat = collectLogcat();
                // ExceptionStore uses ts both for the report file name and for choosing the hour
                // slot that gets counted.
                cr.ts = crashTime;
                cr.appVer = DeviceHelper.getInfo(context).getAppVer();
                exceptionStore.store(cr);
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "in uncaughtException, thread name is " + Thread.currentThread().getName()
                    + ", ex is " + formatStackTraces(e, getRootCause(e)));
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        reportException(t, ex, Thread.getAllStackTraces(), System.currentTimeMillis());
        if (defaultHandler != null && defaultHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            defaultHandler.uncaughtException(t, ex);
        }
    }

    private ExceptionReporter.ReportDueListener reportCallback = new ExceptionReporter.ReportDueListener() {

        @Override
        public void onReportDue() {
            handler.post(sendEventsTask);
        }
    };

}
