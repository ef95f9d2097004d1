package org.peltara.codegen.readerswriters;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import org.peltara.codegen.IStreamReaderWriterBuilder;

/**
 * Implementation of the reader/writer builder that implements the UTF-8 pattern.
 * 
 * Each call to any method returns a new reader/writer
 * 
 */
public class Utf8ReaderWriterBuilder implements IStreamReaderWriterBuilder {

	/**
	 * the default charset
	 */
	public static final Charset UTF8_CHARSET = Charset.forName("utf-8");
	
	/**
	 * Always decodes as UTF-8, whatever the platform default charset. Each call wraps the stream
	 * in a new reader, and closing it closes the stream.
	 */
	public Reader getReader(InputStream input) {
		return new InputStreamReader(input, UTF8_CHARSET);
	}

	public Writer getWriter(OutputStream output) {
		return new OutputStreamWriter(output, UTF8_CHARSET);
	}

}
