/*
 * Starts the native mBSA core and acts as a factory for Base implementations looked up by id.
 * Class loading reads system properties into constants and, unless mbsa.lib.disable is set, loads
 * the JNI library. The constructor then passes those settings to nInit as name=value strings,
 * starts a thread that stays inside nProcessQueue, and splits INSTANCE_MAPPING into an
 * id-to-class-name table that getInstance resolves lazily to Class objects. The process* methods
 * package callback arguments into a CoreJob for the shared ThreadPoolManager, and dispose skips
 * nDeinit after its first call.
 */
package com.zalnoren.mbsa.impl.core;

import com.zalnoren.mbsa.comms.CommsListener;
import com.zalnoren.mbsa.comms.CommsMessage;
import com.zalnoren.mbsa.comms.PostListener;
import com.zalnoren.mbsa.core.Base;
import com.zalnoren.mbsa.core.Core;
import com.zalnoren.mbsa.impl.utils.Logger;
import com.zalnoren.mbsa.impl.utils.ThreadPoolManager;
import com.zalnoren.mbsa.runtimecontroller.RuntimeCallback;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.utils.Errors;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class CoreImpl implements Core, Base, Errors, Runnable {
	
	/**
	 * Read once from system properties in the static block below and passed to nInit behind the
	 * matching ARG_ prefix.
	 */
	public static final String CORE_PRS_FILE;
	public static final String CORE_LOG_FILE;
	public static final int CORE_LOG_MAXSIZE;
	public static final int CORE_LOG_PARTS;
	public static final int CORE_LOG_MAXCOUNT;
	public static final int CORE_LOG_LEVEL;
	public static final boolean CORE_LOG_ENABLE;
	public static final String CORE_PLUGINS_DIR;
	
	/**
	 * Each prefix ends in '=' so concatenation gives strings such as core.log.parts=4.
	 */
	public static final String ARG_CORE_PRS_FILE="core.prs.file=";
	public static final String ARG_CORE_LOG_FILE="core.log.file=";
	public static final String ARG_CORE_LOG_MAXSIZE="core.log.maxsize=";
	public static final String ARG_CORE_LOG_PARTS="core.log.parts=";
	public static final String ARG_CORE_LOG_MAXCOUNT="core.log.maxcount=";	
	public static final String ARG_CORE_LOG_LEVEL="core.log.level=";	
	public static final String ARG_CORE_LOG_ENABLE="core.log.enable=";
	public static final String ARG_CORE_PLUGINS_DIR="core.plugins.dir=";
	

	
	static {
		String def = "./java/configs/mbsal.core.prs";
		String propName = "mbsa.lib.core.prs";
		CORE_PRS_FILE = System.getProperty(propName, def);
		
		def = "./java/logs/mbsaj.core.log";
		propName = "mbsa.lib.core.log";
		CORE_LOG_FILE = System.getProperty(propName, def);
		
		propName = "mbsa.lib.core.log.maxsize";
		// Integer.getInteger falls back to the default 0 when the property is missing or not a
		// valid integer.
		CORE_LOG_MAXSIZE = Integer.getInteger(propName, 0).intValue();
		
		propName = "mbsa.lib.core.log.parts";
		CORE_LOG_PARTS = Integer.getInteger(propName, 4).intValue();
		
		propName = "mbsa.lib.core.log.maxcount";
		CORE_LOG_MAXCOUNT = Integer.getInteger(propName, 0).intValue();
		
		propName = "mbsa.lib.core.log.level";
		CORE_LOG_LEVEL = Integer.getInteger(propName, 0).intValue();
		
		propName = "mbsa.lib.core.log.enable";
		String value = System.getProperty(propName);
		// A missing property means enabled; otherwise Boolean.getBoolean re-reads it and only a
		// case-insensitive "true" enables logging, so "yes" disables it.
		CORE_LOG_ENABLE = (value==null)?true:Boolean.getBoolean(propName);
		
		propName = "mbsa.lib.core.plugins.dir";
		// No default here: a null value leaves the plugins-dir argument out of the constructor's
		// nInit call.
		CORE_PLUGINS_DIR = System.getProperty(propName);
		
		

	}
	

	/**
	 * These must stay declared above the library-loading block, because static initializers run in
	 * textual order.
	 */
	public static final String DLL_LIBRARY_NAME = System.getProperty("mbsa.lib.name", "mbsaj.lib");
	public static final boolean USE_SYSTEM_LOAD = Boolean.getBoolean("mbsa.lib.sysload");
	public static final boolean DISABLE_LOAD_DLL = Boolean.getBoolean("mbsa.lib.disable");

	
	//key: - id string
	//value:- Class object or string of class name
	//After calling of method getInstance and when dynamic load of class is successful
	//in the table will stay Class object instead of string with class name
	protected Hashtable instancesMap; 
	
	/** Set by the first dispose. */
	protected boolean fDisposed;
	
	static {
		// A load failure is only logged and class initialization still completes; the
		// constructor's later native call then throws, which its catch logs.
		if( !DISABLE_LOAD_DLL ) {
			try{
				if(USE_SYSTEM_LOAD) {
					// System.load expects a file path, while System.loadLibrary takes a bare name
					// that the platform maps to a file.
					System.load(DLL_LIBRARY_NAME);
				} else {
					System.loadLibrary(DLL_LIBRARY_NAME);
				}
			} catch(Throwable t) {
				Logger.ERROR("[CoreImpl][static] Load library failed.", t);
			}
		}
	}
	
	/**
	 * Comma-separated id=className pairs, replaceable as a whole through mbsa.instance.mapping.
	 */
	public static final String INSTANCE_MAPPING = System.getProperty("mbsa.instance.mapping",
			"com.zalnoren.mbsa.comms=com.zalnoren.mbsa.impl.comms.CommsImpl," +
			"com.zalnoren.mbsa.targetmanager.comms=com.zalnoren.mbsa.impl.targetmanager.TargetManagerImpl," +
			"com.zalnoren.mbsa.rtc.comms=com.zalnoren.mbsa.impl.runtimecontroller.RuntimeControllerImpl," +
			"com.zalnoren.mbsa.comms.brew=com.zalnoren.mbsa.impl.comms.brew.BrewCommsImpl," +
			"com.zalnoren.mbsa.targetmanager.comms.brew=com.zalnoren.mbsa.impl.targetmanager.brew.BrewTargetManagerImpl," +
			"com.zalnoren.mbsa.mbsmanager=com.zalnoren.mbsa.impl.mbsmanager.MbsManagerImpl," +
			"com.zalnoren.mbsa.config.manager=com.zalnoren.mbsa.impl.configmanager.ConfigManagerImpl," +
			"com.zalnoren.mbsa.fileaccess=com.zalnoren.mbsa.impl.fileaccess.FileAccessImpl"
			);
 	
	
	public CoreImpl() {
		if(Logger.DEBUG) Logger.DEBUG("[CoreImpl][constructor]", (Logger.STACKTRACE)?new Throwable("trace"):null);
		Logger.INFO("[CoreImpl] Creating instance v" + MbsaVersion.VERSION);
		
		// Created before the queue thread starts and before any mapping entry is added.
		instancesMap = new Hashtable();
		if( !DISABLE_LOAD_DLL ) {
			try{
				int res;
				String[] args;
				
				// The plugins-dir argument is appended only when its property is set; with the
				// defaults one entry reads core.log.maxsize=0.
				if(CORE_PLUGINS_DIR == null) {
					args = new String[]{
							ARG_CORE_PRS_FILE + CORE_PRS_FILE,
							ARG_CORE_LOG_FILE + CORE_LOG_FILE,
							ARG_CORE_LOG_MAXSIZE + CORE_LOG_MAXSIZE,
							ARG_CORE_LOG_PARTS + CORE_LOG_PARTS,
							ARG_CORE_LOG_MAXCOUNT + CORE_LOG_MAXCOUNT,
							ARG_CORE_LOG_LEVEL + CORE_LOG_LEVEL,
							ARG_CORE_LOG_ENABLE + CORE_LOG_ENABLE
					};
				} else {
					args = new String[]{
							ARG_CORE_PRS_FILE + CORE_PRS_FILE,
							ARG_CORE_LOG_FILE + CORE_LOG_FILE,
							ARG_CORE_LOG_MAXSIZE + CORE_LOG_MAXSIZE,
							ARG_CORE_LOG_PARTS + CORE_LOG_PARTS,
							ARG_CORE_LOG_MAXCOUNT + CORE_LOG_MAXCOUNT,
							ARG_CORE_LOG_ENABLE + CORE_LOG_ENABLE,
							ARG_CORE_LOG_LEVEL + CORE_LOG_LEVEL,
							ARG_CORE_PLUGINS_DIR + CORE_PLUGINS_DIR
					};
				}
				if(Logger.DEBUG) {
					Logger.DEBUG("[CoreImpl][constructor] Call nInit");
					for(int i = 0; i< args.length; i++) {
						Logger.DEBUG("[CoreImpl][constructor] args[" + i + "]: " + args[i]);
					}
				}
				res = nInit(args);
				// A nonzero result is only logged; the queue thread below is still started.
				if( res != 0 ) {
					Logger.ERROR("[CoreImpl][constructor] Failed to init native, res: " + res);
				}
			} catch (Throwable t) {
				Logger.ERROR("[CoreImpl] Failed to init native", t);
			}
			
			// This thread runs run(), which blocks inside nProcessQueue.
			Thread processQueueThread = new Thread(this, "[mBSA][CoreQueue]");			
			processQueueThread.start();
		} else {
			if(Logger.DEBUG) Logger.DEBUG("[CoreImpl][constructor] mBSA JNI library load is disabled.");
		}		
		
		// Example: entry " a.b = x.Y " trims to key a.b and class x.Y; splitting uses the first
		// '=', and a repeated key keeps its last class name because put replaces it.
		StringTokenizer st = new StringTokenizer( INSTANCE_MAPPING, ",");
		int indx;
		String key;
		String className;
		String map;
		
		while( st.hasMoreTokens() ) {
			map = st.nextToken();
			map = map.trim();
			indx = map.indexOf('=');
			
			// Entries without '=' or with an empty side are logged and skipped rather than
			// aborting construction.
			if( indx == -1 ) {
				Logger.ERROR("[CoreImpl][constructor] Invalid instance map: " + map);
				continue;
			}			
			key = map.substring(0, indx).trim();
			className = map.substring(indx + 1).trim();
			if((key.length() ==0) ||(className.length() == 0) ) {
				Logger.ERROR("[CoreImpl][constructor] Empty instance: " + key + " or class: " + className);
				continue;				
			}
			if(Logger.DEBUG) Logger.DEBUG("[CoreImpl][constructor] Map " + key + " = " + className);
			
			instancesMap.put(key, className);
		}
	}
	
	
	public void dispose() {
		if(Logger.DEBUG) Logger.DEBUG("[CoreImpl][dispose]", (Logger.STACKTRACE)?new Throwable("trace"):null);
		if( fDisposed ) return;
		// The flag is set before nDeinit runs, so a failing deinit is not retried by later calls.
		fDisposed = true;
		if( !DISABLE_LOAD_DLL ) {
			try{
				int res = nDeinit();
				if( res != 0 ) {
					Logger.ERROR("[CoreImpl][dispose] nDeinit res: " + res);
				}
			} catch (Throwable t) {
				Logger.ERROR("[CoreImpl][dispose] Failed to deinit native", t);
			}
		}
	}
	
	/**
	 * dispose deinits the native core only once, so finalization after an explicit dispose does
	 * nothing more.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		dispose();
	}
	
	
	/**
	 * Each successful call returns a new object; entries stay class-name strings until first
	 * requested.
	 */
	public Base getInstance(String instanceID) throws Exception {
		if(Logger.DEBUG) Logger.DEBUG("[CoreImpl][getInstance]\n  instanceID: " + instanceID);
		// Null, blank and unmapped ids all yield null rather than an exception.
		instanceID = (instanceID==null) ? null : instanceID.trim();
		if(  (instanceID == null) || (instanceID.length() == 0 ) ) {
			return null;
		}
		
		Object cl = instancesMap.get( instanceID );
		if( cl == null ) {
			return null;
		}
		
		// First request for this id: load the class and check it implements Base before caching
		// it.
		if( cl instanceof String ) {
			String className = (String) cl;
						
			try {
				cl = Class.forName( className );
				if( ! Base.class.isAssignableFrom((Class)cl) ) {
					Logger.ERROR("[CoreImpl][getInstance] Base is not parent of class: " + cl);
					// Removing the entry makes later requests for this id return null at once
					// instead of retrying the load.
					instancesMap.remove( instanceID );					
					return null;
				}				
			} catch (Throwable t) {
				Logger.ERROR("[CoreImpl][getInstance] Failed to load class: " + className, t);
				instancesMap.remove( instanceID );
				return null;
			}			
			// Caching the Class object lets later calls skip Class.forName.
			instancesMap.put( instanceID, cl);
		}
		
		// newInstance needs an accessible no-argument constructor; its exceptions reach the caller
		// through the throws clause.
		return (Base)((Class) cl).newInstance();
	}	

	
	/**
	 * Runs on the queue thread and returns only when nProcessQueue returns; a nonzero code is
	 * logged.
	 */
	public void run() {
		if(Logger.DEBUG) Logger.DEBUG("[CoreImpl][run] start thread");
		int res = nProcessQueue();
		if( res != 0) {
			Logger.ERROR("[CoreImpl][run] res: " + res);
		} else {
			if(Logger.DEBUG) Logger.DEBUG("[CoreImpl][run] thread finished successfully");
		}
	}
	
	/**
	 * Copies the callback arguments into a CoreJob and hands it to ThreadPoolManager.execute with
	 * a name per callback kind, so the listener is invoked from the job rather than from this
	 * method.
	 */
	protected void processCommsListener(CommsListener listener, TargetID iTargetID, CommsMessage iMessage, int iResponseID) {
		ThreadPoolManager tpm = ThreadPoolManager.getThreadPoolManager();
		
		CoreJob job = new CoreJob();
		job.commsListener = listener;
		job.iTargetID = iTargetID;
		job.iMsgRsp = iMessage;
		job.iResponseID = iResponseID;
		
		tpm.execute( job, "[mBSA][CommsListener]" );
	}
	
	protected void processPostListener(PostListener listener, int iRes, TargetID iDestTargetID, int iMessageID, CommsMessage iResponse ) {
		ThreadPoolManager tpm = ThreadPoolManager.getThreadPoolManager();
		
		CoreJob job = new CoreJob();
		job.postListener = listener;
		job.iRes = iRes;
		job.iTargetID = iDestTargetID;
		job.iMessageID = iMessageID;
		job.iMsgRsp = iResponse;
		
		tpm.execute( job, "[mBSA][PostListener]" );		
	}
	
	protected void processRuntimeCallback(RuntimeCallback rtCallback, int iAction, int iStatus, TargetID iTargetID) {
		ThreadPoolManager tpm = ThreadPoolManager.getThreadPoolManager();
		
		CoreJob job = new CoreJob();
		job.rtCallback = rtCallback;
		job.iAction = iAction;
		job.iStatus = iStatus;
		job.iTargetID = iTargetID;

		tpm.execute( job, "[mBSA][RuntimeCallback]" );
	}
	
	/**
	 * Performs no dispatch; it only calls checkTimeouted on the shared ThreadPoolManager.
	 */
	protected void processIdle() {
		ThreadPoolManager tpm = ThreadPoolManager.getThreadPoolManager();
		tpm.checkTimeouted();
	}
	
	
	/**
	 * nInit takes the name=value settings, nProcessQueue is called by run and nDeinit by dispose;
	 * their callers treat 0 as success.
	 */
	protected native int nInit(String[] args);
	protected native int nDeinit();
	protected native int nProcessQueue();
		
}
