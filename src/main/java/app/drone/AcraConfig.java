/*
 * Supplies crash-report settings by forwarding each CrashReportSettings getter to a wrapped
 * delegate, and returns a built-in default when that delegate is null. Every forwarding method
 * reads the delegate field at call time, so replacing the field changes later answers and there is
 * no other state to reset. Most defaults are empty strings, empty arrays, zero resource IDs or
 * fixed numbers. The two basic-auth getters instead return a marker string, which isNullString
 * treats the same as null.
 */
package app.drone;

import java.lang.annotation.Annotation;

import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.sender.HttpSender;

/**
 * Configuration that delegates to a {@link CrashReportSettings} and falls back to default values when none is set.
 */

public final class AcraConfig implements CrashReportSettings {

    private String[] additionalPrefs = null;
    private String[] excludeKeys = null;
    private Integer socketTimeoutValue = null;
    private ReportField[] reportContentFields = null;
    private Boolean reportEnabledFlag = null;
    private Boolean saveReportFlag = null;
    private Integer maxSendRetriesValue = null;
    private Boolean consoleLogFlag = null;
    private String mailToValue = null;
    private String prefsName = null;
    private String titleText = null;
    private String bodyText = null;
    private Boolean systemLogsFlag = null;
    private String[] logcatArgs = null;
    private String formKeyValue = null;
    private Integer sendRetryCountValue = null;
    private ReportingInteractionMode interactionModeValue = null;
    /**
     * Public and mutable; each getter tests it on every call rather than once in the constructor,
     * so it can be set or cleared after construction.
     */
    public CrashReportSettings delegate = null;
    private Integer toastResId = null;
    private Integer commentResId = null;
    private Integer dialogIconResId = null;
    private Integer titleResId = null;
    private Integer textResId = null;
    private Integer positiveResId = null;
    private Integer notificationIconResId = null;
    private Integer negativeResId = null;
    private Integer emailResId = null;
    private Integer userEmailResId = null;
    private Integer okResId = null;
    private Integer cancelResId = null;
    private String logFilePathValue = null;
    private Integer dialogTimeoutValue = null;
    private Boolean silentFlag = null;
    private Boolean deleteAfterSendFlag = null;
    private String[] dropBoxTags = null;
    private String[] sharedFileTags = null;
    private String emailSubjectText = null;
    private Integer logcatLineCountValue = null;
    private String formUriValue = null;
    private Boolean logcatFlag = null;
    private HttpSender.Method httpSenderMethod = null;
    private HttpSender.Type httpSenderType = null;

    /**
     * Accepts null; the getters that test the delegate then fall back to their defaults.
     */
    public AcraConfig(CrashReportSettings delegate) {
        this.delegate = delegate;
    }

    @Override
    public final String[] additionalSharedPreferences() {
        // The fallback arrays are created fresh on every call, so a caller may change one without
        // affecting later results.
        return (delegate != null) ? delegate.additionalSharedPreferences() : new String[0];
    }

    @Override
    public final String[] excludeMatchingSharedPreferencesKeys() {
        return (delegate != null) ? delegate.excludeMatchingSharedPreferencesKeys() : new String[0];
    }

    @Override
    public final Class<? extends Annotation> annotationType() {
        return delegate.annotationType();
    }

    @Override
    public final int socketTimeout() {
        // With no delegate the timeout is 3000; compare dialogTimeoutMillis, whose fallback is
        // 5000.
        return (delegate != null) ? delegate.socketTimeout() : 3000;
    }

    @Override
    public final ReportField[] customReportContent() {
        return (delegate != null) ? delegate.customReportContent() : new ReportField[0];
    }

    @Override
    public final boolean reportEnabled() {
        return (delegate != null) ? delegate.reportEnabled() : true;
    }

    @Override
    public final boolean shouldSaveReport() {
        return (delegate != null) ? delegate.shouldSaveReport() : true;
    }

    @Override
    public final int maxSendRetries() {
        // This fallback of 5 is separate from the sendRetryCount fallback of 3; the two getters
        // share no value.
        return (delegate != null) ? delegate.maxSendRetries() : 5;
    }

    @Override
    public final boolean logToConsole() {
        return (delegate != null) ? delegate.logToConsole() : false;
    }

    @Override
    public final String mailTo() {
        return (delegate != null) ? delegate.mailTo() : "";
    }

    @Override
    public final String sharedPreferencesName() {
        return (delegate != null) ? delegate.sharedPreferencesName() : "";
    }

    @Override
    public final String formUriBasicAuthLogin() {
        // The marker string is returned rather than null so callers can test it with isNullString;
        // for example, with a null delegate isNullString(formUriBasicAuthLogin()) yields true.
        return (delegate != null) ? delegate.formUriBasicAuthLogin() : "ACRA-NULL-STRING";
    }

    @Override
    public final String formUriBasicAuthPassword() {
        // Uses the same "ACRA-NULL-STRING" marker as formUriBasicAuthLogin.
        return (delegate != null) ? delegate.formUriBasicAuthPassword() : "ACRA-NULL-STRING";
    }

    @Override
    public final boolean includeSystemLogs() {
        return (delegate != null) ? delegate.includeSystemLogs() : false;
    }

    @Override
    public final String[] logcatArguments() {
        // The default logcat arguments request the last 100 lines (-t) in the time output format
        // (-v time), which matches the logcatLineCount fallback of 100. The two counts are written
        // separately, so changing one does not change the other.
        return (delegate != null) ? delegate.logcatArguments() : new String[]{"-t", Integer.toString(100), "-v", "time"};
    }

    @Override
    public final String formKey() {
        return (delegate != null) ? delegate.formKey() : "";
    }

    @Override
    public final int sendRetryCount() {
        return (delegate != null) ? delegate.sendRetryCount() : 3;
    }

    @Override
    public final ReportingInteractionMode interactionMode() {
        // Without a delegate the interaction mode is SILENT.
        return (delegate != null) ? delegate.interactionMode() : ReportingInteractionMode.SILENT;
    }

    @Override
    public final int toastTextResId() {
        // Zero is returned for the prompt and button text resources when there is no delegate; on
        // Android a resource ID of 0 names no resource.
        return (delegate != null) ? delegate.toastTextResId() : 0;
    }

    @Override
    public final int commentPromptResId() {
        return (delegate != null) ? delegate.commentPromptResId() : 0;
    }

    @Override
    public final int dialogIconResId() {
        // Among the resource-ID getters, only the two icon getters fall back to real platform
        // resources: the system alert drawable here and the error status icon in
        // notificationIconResId.
        return (delegate != null) ? delegate.dialogIconResId() : android.R.drawable.ic_dialog_alert;
    }

    @Override
    public final int titleResId() {
        return (delegate != null) ? delegate.titleResId() : 0;
    }

    @Override
    public final int textResId() {
        return (delegate != null) ? delegate.textResId() : 0;
    }

    @Override
    public final int positiveButtonResId() {
        return (delegate != null) ? delegate.positiveButtonResId() : 0;
    }

    @Override
    public final int notificationIconResId() {
        return (delegate != null) ? delegate.notificationIconResId() : android.R.drawable.stat_notify_error;
    }

    @Override
    public final int negativeButtonResId() {
        return (delegate != null) ? delegate.negativeButtonResId() : 0;
    }

    @Override
    public final int emailPromptResId() {
        return (delegate != null) ? delegate.emailPromptResId() : 0;
    }

    @Override
    public final int userEmailResId() {
        return (delegate != null) ? delegate.userEmailResId() : 0;
    }

    @Override
    public final int okButtonResId() {
        return (delegate != null) ? delegate.okButtonResId() : 0;
    }

    @Override
    public final int cancelButtonResId() {
        return (delegate != null) ? delegate.cancelButtonResId() : 0;
    }

    @Override
    public final String logFilePath() {
        return (delegate != null) ? delegate.logFilePath() : "";
    }

    @Override
    public final int dialogTimeoutMillis() {
        return (delegate != null) ? delegate.dialogTimeoutMillis() : 5000;
    }

    @Override
    public final boolean sendReportsSilently() {
        return (delegate != null) ? delegate.sendReportsSilently() : false;
    }

    @Override
    public final boolean deleteReportsAfterSend() {
        // This and shouldSaveReport, like reportEnabled, default to true when there is no
        // delegate.
        return (delegate != null) ? delegate.deleteReportsAfterSend() : true;
    }

    @Override
    public final String[] additionalDropBoxTags() {
        return (delegate != null) ? delegate.additionalDropBoxTags() : new String[0];
    }

    @Override
    public final String[] shareFileTags() {
        return (delegate != null) ? delegate.shareFileTags() : new String[0];
    }

    @Override
    public final String reportEmailSubject() {
        return (delegate != null) ? delegate.reportEmailSubject() : "";
    }

    @Override
    public final int logcatLineCount() {
        return (delegate != null) ? delegate.logcatLineCount() : 100;
    }

    @Override
    public final String formUri() {
        // The fallback URI holds a %s placeholder for a form key, while the formKey fallback is an
        // empty string.
        return (delegate != null) ? delegate.formUri() : "https://docs.google.com/spreadsheet/formResponse?formkey=%s&ifq";
    }

    @Override
    public final boolean includeLogcat() {
        return (delegate != null) ? delegate.includeLogcat() : false;
    }

    @Override
    public final HttpSender.Method httpMethod() {
        // Without a delegate, the method is POST, and httpSenderType falls back to FORM.
        return (delegate != null) ? delegate.httpMethod() : HttpSender.Method.POST;
    }

    @Override
    public final HttpSender.Type httpSenderType() {
        return (delegate != null) ? delegate.httpSenderType() : HttpSender.Type.FORM;
    }

    /**
     * Returns true for null and for the exact marker string used by the basic-auth fallbacks. The
     * comparison is case-sensitive, so "acra-null-string" yields false.
     */
    public static boolean isNullString(String value) {
        return value == null || "ACRA-NULL-STRING".equals(value);
    }



}
