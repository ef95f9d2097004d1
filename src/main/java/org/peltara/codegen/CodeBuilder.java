/*
 * Generates one target file by merging a Velocity template with a code model map, while keeping
 * the hand-written lines between user block tags from any earlier version of that file. Before
 * writing, generate checks the target path and then deletes the old file, skips the run, or backs
 * the file up, depending on the dropOld, stopIfExists and noBackup flags. It reads the old file's
 * user blocks through CodeSafetyMarksLoader before overwriting the file. It then renders the
 * template with extra template properties hooked in through an event cartridge. Finally it
 * rewrites the output with the saved blocks put back. The reader/writer builder, backup service,
 * method extender and system properties all come from the shared object factory, so those types
 * must be registered there, as configureDefaultFactories does, before generate runs.
 */
package org.peltara.codegen;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import org.peltara.codegen.fileservices.FileBackupService;
import org.peltara.codegen.impl.SystemPropertiesImpl;
import org.peltara.codegen.readerswriters.Utf8ReaderWriterBuilder;
import org.peltara.codegen.template.MethodExtenderImpl;
import org.peltara.sfactory.IObjectConstructor;
import org.peltara.sfactory.ObjectFactory;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.EventCartridge;
import org.apache.velocity.context.Context;
import org.apache.velocity.util.introspection.Info;

public class CodeBuilder extends CodeFile {

	private File targetFile;
	private File templateFile;
	private Map<String, Object> codeModel;
	private IStreamReaderWriterBuilder srwBuilder;
	/**
	 * Defaults to false, so an existing target is backed up unless dropOld or stopIfExists decides
	 * the case first.
	 */
	private boolean noBackup=false;
	/**
	 * When set and the target exists, generate returns without writing anything.
	 */
	private boolean stopIfExists;
	/**
	 * Takes precedence over stopIfExists and backup: an existing target is deleted, so none of its
	 * user blocks can survive the run.
	 */
	private boolean dropOld;
	/**
	 * Useful to create codes need to generate unique ids
	 */
	private Random rand = new Random (System.currentTimeMillis ());
	
	public CodeBuilder() {}
	
	public void setNoBackup(boolean noBackup) {
		this.noBackup = noBackup;
	}
	
	public CodeBuilder (File targetFile, File template, Map<String,Object> codeModel) {
		this();
		this.targetFile = targetFile;
		this.templateFile = template;
		this.codeModel = codeModel;
	}

	public Map<String,Object> getCodeModel() {
		return codeModel;
	}

	public void setCodeModel(Hashtable<String, Object> codeModel) {
		this.codeModel = codeModel;
	}

	public File getTargetFile() {
		return targetFile;
	}

	public void setTargetFile(File targetFile) {
		this.targetFile = targetFile;
	}

	public File getTemplateFile() {
		return templateFile;
	}

	public void setTemplateFile(File template) {
		this.templateFile = template;
	}
	
	/**
	 * Fetched from the shared factory on first use and reused for every later read and write done
	 * by this builder.
	 */
	protected IStreamReaderWriterBuilder getReaderWriterBuilder () {
		if (srwBuilder == null)
			srwBuilder = (IStreamReaderWriterBuilder) 
					  AmCodeGenConsts.getObjectFactory().getInstance (IStreamReaderWriterBuilder.class);
		return srwBuilder;
	}
	
	public void generate () throws IOException, Exception {
		checkValidTargetFile ();
		// Only one of delete, skip or backup happens. If dropOld is set but the file is missing,
		// the stopIfExists test also fails and a backup is attempted, which does nothing for a
		// missing file.
		if (dropOld && getTargetFile().exists ()) {
			if (getTargetFile ().delete () == false)
				throw new IOException ("Unable to delete file: "+ getTargetFile ().getAbsolutePath () + " but the dropOld flag is set");
		}
		else if (stopIfExists && getTargetFile ().exists ())
			return;
		else if (! noBackup)
			makeBackupOfOriginal ();
			
		// Marks must be read here, before the FileOutputStream below truncates the target.
		CodeSafetyMarksLoader safetyMarkLoader = new CodeSafetyMarksLoader ();
		// A missing target leaves the loader empty, and replaceUserBlocks then returns at once.
		if (getTargetFile ().isFile ())
			safetyMarkLoader.parseFile (targetFile);
		
		
		VelocityEngine engine = configureVelocity ();			
		VelocityContext context = new VelocityContext(getCodeModel());
		configureExtendedMethods (context);
		
		
		// Templates can reach this map as amcgg; it starts empty and nothing in this class adds to
		// it.
		Map<String, Object> builtIn = new Hashtable<String, Object>();
		context.put ("amcgg", builtIn);
		
		Template template = engine.getTemplate(templateFile.getAbsolutePath());
		BufferedWriter writer = new BufferedWriter (getReaderWriterBuilder().getWriter (new FileOutputStream (targetFile)));
		template.merge (context, writer);
		writer.flush ();
		writer.close ();
		
		// Second pass re-reads the file just written and splices the saved block lines back in.
		replaceUserBlocks (safetyMarkLoader);
	}

	/**
	 * The extender from the factory receives this builder's extensions and installs them on a new
	 * cartridge, which the context then uses during merge.
	 */
	protected void configureExtendedMethods (VelocityContext context) {
		EventCartridge c= new EventCartridge ();
		IMethodExtender ext = (IMethodExtender) 
				   AmCodeGenConsts.getObjectFactory().getInstance (IMethodExtender.class);
		registerExtensions (ext);
		ext.extendCartrige (c);
		context.attachEventCartridge (c);
	}
	
	/**
	 * Subclasses can override this to add or replace template properties; the default registers
	 * upFirst, gen_seqname and randint.
	 */
	protected void registerExtensions (IMethodExtender ext) {
		extendMethodUpFirst (ext);
		extendSeqname (ext);
		extendRandInt32 (ext);
	}
	
	private void extendRandInt32 (IMethodExtender ext) {
		IGetMethodExtension getRandInt32 =  new IGetMethodExtension () {
			
			@Override
			public String getPropertyName() {
				return "randint";
			}
			
			@Override
			public Object extend(Context context, String reference, Object value, Info info) {
				// nextInt(Integer.MAX_VALUE) gives 0 to 2147483646, returned as decimal text; the
				// generator is seeded with the time the builder was created.
				return Integer.toString (rand.nextInt(Integer.MAX_VALUE));
			}
		};
		ext.registerGet (getRandInt32);
	}
	
	protected void extendSeqname (IMethodExtender ext) {
		IGetMethodExtension   getSeqName  = new IGetMethodExtension () {
			@Override
			public String getPropertyName() {
				return "gen_seqname";
			}
			
			@Override
			public Object extend(Context context, String reference, Object value, Info info) {
				// The pattern can be changed with the rvo_gen_seqname_format system property. Each
				// access formats the current time, so two uses in one template may differ.
				String formatStr = System.getProperty("rvo_gen_seqname_format", "yyyyMMdd_HHmmss");
				return new SimpleDateFormat(formatStr).format(new Date ());
			}
		} ;
		ext.registerGet (getSeqName);
	}
	
	protected void extendMethodUpFirst (IMethodExtender ext) {
		IGetMethodExtension upFirst =  new IGetMethodExtension() {
			@Override
			public String getPropertyName() {
				return "upFirst";
			}
			
			@Override
			public Object extend(Context context, String reference, Object value, Info info) {
				// Uppercases only the first character, for example fooBar becomes FooBar; an empty
				// value is returned unchanged.
				char[] chars = value.toString ().toCharArray ();
				if (chars.length > 0)
					chars[0] = Character.toUpperCase (chars[0]);
				return new String (chars) ;
			}
		} ;
		ext.registerGet (upFirst);
	}
	
	/**
	 * Echoes the generated file line by line; any exception is swallowed, so the output may stop
	 * partway or be absent.
	 */
	public void printGenerated (PrintStream out) {
		try {
			BufferedReader reader = new BufferedReader (getReaderWriterBuilder ().getReader (new FileInputStream (targetFile)));
			String line=null;
			while ((line = reader.readLine ()) != null)
				out.println (line);
			reader.close ();
		} catch (Exception e) {
			//TODO: we should log a message here...
		}
	}
	
	/**
	 * Rebuilds the generated file in memory. Lines outside user blocks are kept, and each block
	 * whose name was found in the old file gets that file's saved lines in place of the
	 * template's. For example, template lines open X, a, close with saved X = b become open X, b,
	 * close.
	 */
	protected void replaceUserBlocks (CodeSafetyMarksLoader loader) throws IOException, FileNotFoundException {
		if (loader.getMarks().size () == 0)
			return;
		
		// Every line, including the last, is written back with this separator, whatever line
		// endings the template produced.
		String newLine = ((ISystemProperties) AmCodeGenConsts.getObjectFactory().getInstance (ISystemProperties.class)).getNewLine ();
		List<String> fileNewData = new Vector<String> ();
		BufferedReader reader = new BufferedReader (getReaderWriterBuilder ().getReader (new FileInputStream (targetFile)));
		String line = null;
		boolean inUserCodeBlock;
		
		while ((line = reader.readLine ()) != null) {
			inUserCodeBlock = isLineBlockOpenTag (line);
			
			if (inUserCodeBlock) {
				String blockName = getBlockName (line);
				fileNewData.add (line);
				
				// Block names not found in the old file keep the template's own lines between the
				// tags.
				inUserCodeBlock = loader.getMarks().containsKey (blockName);
				if (inUserCodeBlock) 
					for (String mark : loader.getMarks().get (blockName))
						fileNewData.add (mark);
				
				// Copies up to and including the close tag; if none follows, the rest of the file
				// is treated as block content.
				while  ((line = reader.readLine ()) != null) {
						if (isLineBlockCloseTag (line)) {
							fileNewData.add (line);
							break;
						}
						else if (inUserCodeBlock == false)
							fileNewData.add (line);
				}
			}
			else
				fileNewData.add (line);
		}
		
		reader.close ();
		
		BufferedWriter writer = new BufferedWriter (getReaderWriterBuilder ().getWriter (new FileOutputStream (targetFile)));
		for  (String l: fileNewData) {
			writer.write (l);
			writer.write (newLine);
		}
		writer.flush ();
		writer.close ();
	}
	
	protected void checkValidTargetFile () {
		// A directory target raises IllegalStateException; otherwise missing parent folders are
		// created before any write.
		if (getTargetFile().isDirectory ())
			throw new IllegalStateException ("The target file: "+ getTargetFile ().getAbsolutePath () + " cannot be a directory!");
		// a bare file name has no parent folder to create
		File parent = getTargetFile().getParentFile ();
		if (parent != null)
			parent.mkdirs ();
	}
	
	/**
	 * Returns true when there is nothing to back up; otherwise it returns the backup service's
	 * result.
	 */
	protected boolean makeBackupOfOriginal () {
		if (getTargetFile ().exists ()) {
			IFileBackupService bkpSvc = (IFileBackupService) AmCodeGenConsts.getObjectFactory().getInstance (IFileBackupService.class);
			return bkpSvc.makeBackup (getTargetFile ());
		}
		return true;
	}
	
	/**
	 * Builds a new engine on each call, using the file loader with an empty path, since generate
	 * asks for templates by absolute path. Caching lasts only as long as that engine.
	 */
	protected VelocityEngine configureVelocity() throws Exception
	{
		Properties p = new Properties();
		p.put("resource.loader", "file");
		p.put("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
		p.put("file.resource.loader.path", "");
		p.put("file.resource.loader.cache", "true");
		VelocityEngine engine = new VelocityEngine(p);
		engine.init();
		return engine;
	}
	
	/**
	 * This method will configure the default factory that will be used throught the application
	 * to build most of its objects
	 */
	public static void configureDefaultFactories () {
		// Initializes the factory for the shared id, then registers constructors.
		// ISystemProperties yields SystemPropertiesImpl.getInstance, while the reader/writer
		// builder, backup service and method extender are new objects on each createNew.
		ObjectFactory.initializeFactory (AmCodeGenConsts.getFactoryId());
	
		AmCodeGenConsts.getObjectFactory().
					     register (ISystemProperties.class, new IObjectConstructor<ISystemProperties> () {
							@Override
							public ISystemProperties createNew() {
								return SystemPropertiesImpl.getInstance ();
							}
					         }
					     );
		
		AmCodeGenConsts.getObjectFactory().
	     				register (IStreamReaderWriterBuilder.class, new IObjectConstructor<IStreamReaderWriterBuilder> () {
							@Override
							public IStreamReaderWriterBuilder createNew() {
								return new Utf8ReaderWriterBuilder ();
							}
	     				}
	     );
		
		AmCodeGenConsts.getObjectFactory().
			register (IFileBackupService.class, new IObjectConstructor<IFileBackupService> () {
				@Override
				public IFileBackupService createNew() {
					return new FileBackupService();
				}
			}
     );
		
		AmCodeGenConsts.getObjectFactory().
		register (IMethodExtender.class, new IObjectConstructor<IMethodExtender> () {
			@Override
			public IMethodExtender createNew() {
				return new MethodExtenderImpl ();			
				}
			}
     );
		
	}
	
	
	public void setStopIfExists (boolean stopIfExists) {
		this.stopIfExists = stopIfExists;
	}

	public void setDropOld(boolean dropOld) {
		this.dropOld = dropOld;
	}
		
	
}
