package org.peltara.codegen.fileservices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.peltara.codegen.AmCodeGenConsts;
import org.peltara.codegen.IFileBackupService;
import org.peltara.codegen.ISystemProperties;

/**
 * 
 * Default implementation of a file backup service
 * 
 */
public class FileBackupService implements IFileBackupService {

	/**
	 * Returns false when the target is not a regular file or the copy fails, and throws if the
	 * backup folder name is taken by a file. Each call overwrites the previous .bak of the same
	 * name.
	 */
	public boolean makeBackup(File target) {
		if (!target.isFile())
			// TODO should log it
			return false;
		// This is null for a bare file name, and the backup folder then resolves against the
		// working directory.
		File parentFolder = target.getParentFile();

		File bkpFolder = new File(parentFolder, ((ISystemProperties) AmCodeGenConsts.getObjectFactory()
				.getInstance(ISystemProperties.class)).getBackupFolderName());
		if (bkpFolder.isFile())
			throw new IllegalArgumentException("The backup folder " + bkpFolder.getAbsolutePath()
					+ " already exists and is not a directory");

		if (!bkpFolder.isDirectory())
			bkpFolder.mkdirs();

		File bkpFile = new File(bkpFolder, target.getName() + ".bak");

		try {
			copyStreams(new FileInputStream(target), new FileOutputStream(bkpFile), true);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * Copies the content from a stream to another
	 * 
	 * @param input
	 *            the source stream
	 * @param output
	 *            the target stream
	 * @param closeStreams
	 *            if <code>true</code>, closes the streams when done
	 * @throws IOException
	 */
	public void copyStreams(InputStream input, OutputStream output, boolean closeStreams) throws IOException {
		// Copies in 4096-byte chunks. On a read or write error, both streams are closed when
		// requested, then the exception is rethrown.
		byte buffer[] = new byte[4096];
		int n = -1;
		try {
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			if (closeStreams) {
				input.close();
				output.close();
			}
		} catch (IOException e) {
			if (closeStreams) {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			}
			throw e;
		}

	}
}
