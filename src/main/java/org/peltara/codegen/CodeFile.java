package org.peltara.codegen;

public class CodeFile {
	
	protected String getBlockName (String line) {
		String endStr = getBeginUserCodeBlockTag ();
		return line.substring (line.indexOf (endStr) + endStr.length ());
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
