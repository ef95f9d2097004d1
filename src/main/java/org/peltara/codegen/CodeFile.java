/*
 * Shared helpers that spot user code block tags: a line opens or closes a block if it contains the
 * begin or end tag supplied by ISystemProperties.
 */
package org.peltara.codegen;

public class CodeFile {
	
	protected String getBlockName (String line) {
		String beginTag = getBeginUserCodeBlockTag ();
		// The name runs from just after the first begin tag to the end of the line, trailing text
		// included.
		return line.substring (line.indexOf (beginTag) + beginTag.length ());
	}
	
	public String getBeginUserCodeBlockTag () {
		return ((ISystemProperties )AmCodeGenConsts.getObjectFactory().
				getInstance (ISystemProperties.class)).getBeginUserCodeBlockTag (); 
	}
	
	public String getEndUserCodeBlockTag () {
		return ((ISystemProperties )AmCodeGenConsts.getObjectFactory().
				getInstance (ISystemProperties.class)).getEndUserCodeBlockTag (); 
	}
	
	public boolean isLineBlockOpenTag (String line) {
		return line.contains (getBeginUserCodeBlockTag ());
	}
	
	public boolean isLineBlockCloseTag (String line) {
		return line.contains (getEndUserCodeBlockTag ());
	}
}
