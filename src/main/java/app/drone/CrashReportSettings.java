/*
 * Declares the crash-report options as an annotation kept at runtime and allowed only on types, so
 * the settings can be read back by reflection from the annotated class. Every element has a
 * default, so a use of the annotation names only the options it changes.
 */
package app.drone;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.sender.HttpSender;

/**
 * Crash-report settings, put on the Application class and read by ACRA.init. The elements and
 * their defaults are those of AcraConfig.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CrashReportSettings {
	String[] additionalSharedPreferences() default {};
	String[] excludeMatchingSharedPreferencesKeys() default {};
	int socketTimeout() default 3000;
	ReportField[] customReportContent() default {};
	boolean reportEnabled() default true;
	boolean shouldSaveReport() default true;
	int maxSendRetries() default 5;
	boolean logToConsole() default false;
	String mailTo() default "";
	String sharedPreferencesName() default "";
	/** The form's basic-auth login. */
	String formUriBasicAuthLogin() default "ACRA-NULL-STRING";
	/** The form's basic-auth password. */
	String formUriBasicAuthPassword() default "ACRA-NULL-STRING";
	boolean includeSystemLogs() default false;
	/**
	 * Passed to logcat: -t 100 takes the last 100 lines and -v time prefixes each line with its
	 * time, which matches the logcatLineCount default of 100.
	 */
	String[] logcatArguments() default {"-t", "100", "-v", "time"};
	String formKey() default "";
	int sendRetryCount() default 3;
	/**
	 * The resource-id elements below default to 0, which Android never assigns to a resource, so 0
	 * leaves them unset; only the two icon elements default to platform drawables.
	 */
	ReportingInteractionMode interactionMode() default ReportingInteractionMode.SILENT;
	int toastTextResId() default 0;
	int commentPromptResId() default 0;
	int dialogIconResId() default android.R.drawable.ic_dialog_alert;
	int titleResId() default 0;
	int textResId() default 0;
	int positiveButtonResId() default 0;
	int notificationIconResId() default android.R.drawable.stat_notify_error;
	int negativeButtonResId() default 0;
	int emailPromptResId() default 0;
	int userEmailResId() default 0;
	/** The toast shown after OK in the crash dialog. */
	int okButtonResId() default 0;
	int cancelButtonResId() default 0;
	String logFilePath() default "";
	int dialogTimeoutMillis() default 5000;
	boolean sendReportsSilently() default false;
	boolean deleteReportsAfterSend() default true;
	String[] additionalDropBoxTags() default {};
	String[] shareFileTags() default {};
	String reportEmailSubject() default "";
	int logcatLineCount() default 100;
	/**
	 * The %s in this default is a String.format placeholder.
	 */
	String formUri() default "https://docs.google.com/spreadsheet/formResponse?formkey=%s&ifq";
	boolean includeLogcat() default false;
	HttpSender.Method httpMethod() default HttpSender.Method.POST;
	HttpSender.Type httpSenderType() default HttpSender.Type.FORM;
}
