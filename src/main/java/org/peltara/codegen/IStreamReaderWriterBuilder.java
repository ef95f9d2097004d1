/*
 * Wraps byte streams in character readers and writers, so one place decides the text encoding.
 */
package org.peltara.codegen;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public interface IStreamReaderWriterBuilder {
	Reader getReader (InputStream ins);
	Writer getWriter (OutputStream outs);
}
