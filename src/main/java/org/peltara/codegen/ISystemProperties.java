/*
 * Supplies the newline, user block tags and backup folder name used during generation.
 */
package org.peltara.codegen;

public interface ISystemProperties {
	String getNewLine ();
	String getBeginUserCodeBlockTag ();
	String getEndUserCodeBlockTag ();
	String getBackupFolderName ();
}
