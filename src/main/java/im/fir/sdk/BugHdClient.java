package im.fir.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/**
 * Used to register your Android app with Fir.im BugHD, report errors and check for new versions.
 */
public final class BugHdClient {


    /**
     * Context used for system interaction.
     */
    private final Context context;
    final SdkConfig config;
    final ReportStore reportStore;
    final ReportUploader uploader;
    private final DeviceStorage storage;

    /**
     * Sets up error reporting, reading the api key from the application's meta-data.
     *
     * @param context A {@link Context}.
     */
    BugHdClient(final Context context) {
        this(context, null);
    }

    /**
     * Sets up error reporting with the specified api key.
     *
     * @param context A {@link Context}.
     * @param key an api key associated with your account
     */
    BugHdClient(final Context context, final String key) {
        this(context, key, true);
    }

    /**
     * Sets up error reporting.
     *
     * @param context A {@link Context}.
     * @param key an api key associated with your account; when empty it is read from the
     *            "BUG_HD_SDK_GENERAL_KEY" meta-data
     * @param reporter whether to register this client with {@link ReporterRegistry}
     */
    BugHdClient(final Context context, final String key, final boolean reporter) {
        if (context == null) {
            throw new NullPointerException("You must set a non-null context");
        } else {
            // Set up context
            this.context = context.getApplicationContext();


            String apiKey = key;
            // An explicit key wins. The meta-data entry is read only when the key is null or
            // empty.
            if (TextUtils.isEmpty(apiKey)) {
                try {
                        apiKey = this.context.getPackageManager()
                                .getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA)
                                .metaData.getString("BUG_HD_SDK_GENERAL_KEY");
                } catch (Exception e) {
                    // Any failure reading the meta-data is only printed. The null check below
                    // decides whether construction continues.
                    e.printStackTrace();
                }
            }

            // Only null is rejected. A missing meta-data entry yields null from getString and ends
            // here.
            if (apiKey == null) {
                throw new NullPointerException("You must provide a BugHD General key");
            }

            // The config is built first because the store, the uploader and every task below
            // receive it.
            config = new SdkConfig(apiKey);
            reportStore = new ReportStore(this.context, config);
            storage = new DeviceStorage(this.context);
            uploader = new ReportUploader(config, this.context);

            if (reporter == true) {
                ReporterRegistry.register(this);
            }

            uploader.start();

            ReportDispatcher reportDispatcher = new ReportDispatcher(this.context, config);
            reportDispatcher.addSource(storage);
            reportDispatcher.addSource(reportStore);
            ReportSendTask errorSendTask = new ReportSendTask(config);
            errorSendTask.addSource(reportDispatcher);
            TaskRunner.execute(new ErrorSendCallback(this, errorSendTask));

            final CrashReportTask crashReportTask = new CrashReportTask(config);
            crashReportTask.addSource(storage);
            crashReportTask.addSource(reportStore);
            final CrashSendTask crashSendTask = new CrashSendTask(config);
            crashSendTask.addSource(crashReportTask);
            TaskRunner.execute(new SendCallback(this, crashSendTask));

            final ReportGate reportGate = new ReportGate(this.context);
            reportGate.addSource(config.versionName);
            reportGate.addSource(config.versionCode);

            // The flush task is queued only when the gate, fed with the version name and code,
            // reports open.
            if (reportGate.isOpen() == true) {
                ReportFlushTask reportFlushTask = new ReportFlushTask(this.context, config);
                reportFlushTask.addSource(reportGate);
                TaskRunner.execute(new FlushCallback(this, reportFlushTask));
            }
        }
    }

    /**
     * Collects an "ERROR" report to be sent to Fir.im BugHD.
     * @param e A {@link Throwable} to log.
     * @param userInfo A {@link ReportExtras} to log.
     */
    public final void reportError(Throwable e, ReportExtras userInfo) {
        CrashReport obj = new CrashReport(config, e);
        obj.setExtras(userInfo);
        sendReport(obj);
    }

    /**
     * Every report gets the device storage, the report store and a fresh DeviceInfoCollector as
     * sources. The report itself is also handed to the callback so that it can be kept for later
     * when offline.
     */
    private void sendReport(CrashReport crashReport) {
        crashReport.addSource(storage);
        crashReport.addSource(reportStore);
        crashReport.addSource(new DeviceInfoCollector(this.context));
        ReportTask reportTask = new ReportTask(config);
        reportTask.setReport(crashReport);
        TaskRunner.execute(new ReportTaskCallback(this, reportTask, crashReport));
    }

    /**
     * Performs a check for new version, running asynchronously.
     *
     * @param identifier the identifier of your app on Fir.im
     * @param buildVersion the build version of you app
     * @param versionCheckCallback the callback notified when the check starts and when it ends.
     */
    public final void checkVersion(final String identifier, final int buildVersion, final VersionCheckCallback versionCheckCallback) {
        // onStart runs on the calling thread before the check is queued. This call requires a
        // non-null callback, although the later paths tolerate null.
        versionCheckCallback.onStart();
        TaskRunner.execute(new VersionCheckTaskCallback(this, identifier, buildVersion, versionCheckCallback));
    }

    /**
     * Reports an exception to Fir.im BugHD. Can be used for errors that do not crash the app.
     *
     * @param t An exception to send
     */
    public final void logException(final Throwable t) {
        CrashReport obj = new CrashReport(config, t);
        // Unlike reportError, no extras are set. prepare is called instead.
        obj.prepare();
        sendReport(obj);
    }

    /*package*/
    static String sendInstallInfo(UploadRequest uploadRequest) {
        try {
            // Returns the server response, or null on any failure. Failures are only logged here
            // and nothing is stored.
            return uploadRequest.upload();
        } catch (OfflineException e) {
            Log.w("FIR", "Could not send install info to BugHD, saving to disk to send later");
        } catch (BadResponseException e) {
            Log.w("FIR", "Bad response when sending data to BugHD");
        } catch (Exception e) {
            ErrorLogger.log("Problem sending error to BugHD", e);
        }
        return null;
    }

    /**
     * get User info
     * @return the UserInfo to be exposed
     */
    public final UserInfo getUserInfo() {
        return config.userInfo;
    }

    /**
     * Sets User info.
     *
     * @param userInfo the UserInfo to be exposed
     */
    public final void setUserInfo(UserInfo userInfo) {
        // userInfo lives on the shared config, so it applies to reports built after this call.
        config.userInfo = userInfo;
    }

    private void notifyCallbackError(Exception e, VersionCheckCallback callback) {
        if (null != callback) {
            // Posts to the main looper so the callback runs on the UI thread. With a null callback
            // the error is dropped.
            new Handler(Looper.getMainLooper()).post(new ErrorToastCallback(this, callback, e));
        }
    }

    /*package*/
    static void sendErrorReport(BugHdClient client, UploadRequest uploadRequest, CrashReport crashReport) {
        try {
            uploadRequest.upload();
        } catch (OfflineException e) {
            Log.w("FIR", "Could not send error(s) to BugHD, saving to disk to send later");
            // Only an offline failure keeps the report for a later send. A bad response or any
            // other error drops it after logging.
            client.uploader.storeForLater(crashReport);
        } catch (BadResponseException e) {
            Log.w("FIR", "Bad response when sending data to BugHD");
        } catch (Exception e) {
            ErrorLogger.log("Problem sending error to BugHD", e);
        }
    }

    /*package*/
    static void runVersionCheck(BugHdClient client, String identifier, int buildVersion, VersionCheckCallback callback) {
        try {
            String result = VersionParser.parse(new VersionCheckRequest(client.config, client.reportStore.getAppInfo(), identifier, buildVersion).execute());
            // A null parse result is notified as an error.
            if (result != null && callback != null) {
                new Handler(Looper.getMainLooper()).post(new VersionResultCallback(client, callback, result));
            } else if (result == null) {
                client.notifyCallbackError(new Exception("No version in the check response"), callback);
            }
        } catch (OfflineException e) {
            client.notifyCallbackError(e, callback);
        } catch (BadResponseException e) {
            client.notifyCallbackError(e, callback);
        } catch (Exception e) {
            client.notifyCallbackError(e, callback);
        }
    }
}
