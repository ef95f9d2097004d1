/*
 * Supplies fixed settings for code generation: the platform line separator, the open and close
 * tags for user code blocks, and the backup folder name.
 */
package org.peltara.codegen.impl;

import org.peltara.codegen.ISystemProperties;

public class SystemPropertiesImpl implements ISystemProperties {

	private static ISystemProperties instance = null;

	private SystemPropertiesImpl() {
		// locks the constructor
	}
	
	public String getNewLine() {
		return System.getProperty("line.separator");
	}

	/**
	 * @see org.peltara.codegen.ISystemProperties#getBeginUserCodeBlockTag()
	 */
	public String getBeginUserCodeBlockTag() {
		return "bucb";
	}

	/**
	 * @see org.peltara.codegen.ISystemProperties#getEndUserCodeBlockTag()
	 */
	public String getEndUserCodeBlockTag() {
		return "eucb";
	}

	/**
	 * @see org.peltara.codegen.ISystemProperties#getBackupFolderName()
	 */
	public String getBackupFolderName() {
		return "codegen-bkp";
	}

	/**
	 * Creates the single instance on the first call and returns it afterwards; the private
	 * constructor leaves this as the only way to obtain one.
	 */
	public static ISystemProperties getInstance() {
		if (instance == null)
			instance = new SystemPropertiesImpl();
		return instance;
	}
}
