/*
 * Contract for making a backup of a file, returning whether it succeeded.
 */
package org.peltara.codegen;

import java.io.File;

public interface IFileBackupService {
	boolean makeBackup (File f);
}
