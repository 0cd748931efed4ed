package org.acra;

/**
 * Stand-in for the crash-report library's report fields (stubs/, see README): the fields
 * ErrorReporter collects and BaseActivity adds, in the order they are sent.
 */
public enum ReportField {
	/**
	 * This stub lists few fields; the real library's enum has many more, such as LOGCAT.
	 */
	REPORT_ID, PACKAGE_NAME, APP_VERSION_CODE, APP_VERSION_NAME, ANDROID_VERSION, BRAND,
	PHONE_MODEL, USER_APP_START_DATE, USER_CRASH_DATE, STACK_TRACE, USER_COMMENT
}
