package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.Model;

public class OSValidator {

	public static final String PART_WINDOWS = "win";

	public static final String PART_MAC_OS = "mac";

	public static final String PART_NIX_1 = "nix";

	public static final String PART_NIX_2 = "nux";

	public static final String PART_NIX_3 = "aix";

	/**
	 * The folder in Windows
	 */
	public static final String PROGRAM_FILES_X86_FOLDER = "ProgramFiles(x86)";

	private static volatile Model<OSValidator> osValidatorModel = new Model<>(null);

	/**
	 * Singleton instantiator for the OSValidator
	 * @return OSValidator instance
	 */
	public static OSValidator getInstance() {
		OSValidator result = null;

		// Creation and read both happen under the model's lock, so concurrent callers share one
		// instance until reset.
		synchronized (osValidatorModel) {
			if (osValidatorModel.getObject() == null) {
				osValidatorModel.setObject(new OSValidator());
			}

			result = osValidatorModel.getObject();
		}

		return result;
	}

	public static OSValidator reset() {
		OSValidator result = null;

		synchronized (osValidatorModel) {
			osValidatorModel.setObject(null);
			// Always null after the reset above; the next getInstance builds a new instance.
			result = osValidatorModel.getObject();
		}

		return result;
	}

	/**
	 * the constructor, should only be called from singleton instantiator
	 */
	private OSValidator() {

	}

	/**
	 * check if the operating system is windows
	 * @return boolean flag
	 */
	public boolean isWindows() {
		String os = getJavaSystemProps().getOSName().toLowerCase();
		// Substring match on the lower-cased os.name, so any name containing "win" counts as
		// Windows.
		return (os.contains(PART_WINDOWS));
	}

	/**
	 * check if the operating system is mac
	 * @return boolean flag
	 */
	public boolean isMac() {
		String os = getJavaSystemProps().getOSName().toLowerCase();
		return (os.contains(PART_MAC_OS));
	}

	/**
	 * check if the operating system is unix/linux
	 * @return boolean flag
	 */
	public boolean isUnix() {
		String os = getJavaSystemProps().getOSName().toLowerCase();
		return (os.contains(PART_NIX_1) || os.contains(PART_NIX_2) || os.contains(PART_NIX_3));
	}

	/**
	 * check if the operating system is Android
	 * @return boolean flag
	 */
	public boolean isAndroid() {
		return getJavaSystemProps().isAndroid();
	}

	/**
	 * @return return TRUE if the operating system is Linux/Apple, FALSE - other OS
	 */
	public boolean isMacOrUnixAndNotAndroid() {
		boolean result = (isMac() || isUnix());
		
		if(result) {
			// Android is checked only after the first test passed, because Android reports a Linux
			// os.name that also matches the Unix fragments.
			result = !isAndroid();
		}
		
		return result;
	}

	protected JavaSystemProps getJavaSystemProps() {
		return JavaSystemProps.getInstance();
	}

	/**
	 * @return return TRUE if the operating system is Windows 64 bit, FALSE - other OS
	 */
	public boolean isWin64() {
		boolean result = false;

		boolean isWindowsNow = isWindows();

		// Decided solely by whether the ProgramFiles(x86) variable is set and non-empty.
		if(isWindowsNow && !StringUtils.isEmpty(getSystemGetEnv(PROGRAM_FILES_X86_FOLDER))) {
			result = true;
		}

		return result;
	}

	/**
	 * @param key - (Required) key for searching corresponding value
	 * @return return value of corresponds key, may be null, if incorrect key was passed
	 */
	protected String getSystemGetEnv(String key) {
		return System.getenv(key);
	}

	/**
	 * @return TRUE if the operating system is Windows 32 bit, FALSE - other OS
	 */
	public boolean isWin32() {
		boolean result = false;

		boolean isWindowsNow = isWindows();

		// This is the exact complement of isWin64 on Windows, so exactly one of them is true there
		// and both are false elsewhere.
		if(isWindowsNow && StringUtils.isEmpty(getSystemGetEnv(PROGRAM_FILES_X86_FOLDER))) {
			result = true;
		}

		return result;
	}
}
