package com.zalnoren.mbsa.fileaccess;

import com.zalnoren.mbsa.comms.CommsClient;

import java.util.Vector;

/**
 * <b>FileAccess</b><br>
 * The interface for the module which will be responsible for data file transfer.<br>
 * The protocols used should be according to the communication system requirements.<br><br> 
 * Errors from the error module (com.zalnoren.mbsa.errormanager) could be thrown. 
 */
public interface FileAccess extends CommsClient {
	
    /** Object identification constant. */
	public static final String ID_IFILEACCESS = "com.zalnoren.mbsa.fileaccess"; 
	
    /** Module identification constant. This ID should be used to bind the particular communication module to listen for comms messages. */
    public static final String ID_MODULE_IFILEACCESS = "com.zalnoren.mbsa.fileaccess";
    
    /** The timeout for short time operations (like <code>listId</code>) as a timeout id. */
    public static final String TIMEOUT_SHORT_TIME_OPERATION = "mbsa.fileaccess.timeout.short.time.operation";

    // actions constants begin from 1001
    /** Action for opening file transfer - if there is file to be transfered */
    public static final int ACTION_START_FILE_TRANSFER = 1001;
    
    /** Action for retrieving next file data */
    public static final int ACTION_GET_NEXT_FILE_DATA = 1002;
    
    /** Action for sending next file data */
    public static final int ACTION_SET_NEXT_FILE_DATA = 1003;
    
    /** Action for closing file transfer */
    public static final int ACTION_CLOSE_FILE_TRANSFER = 1004;
    
    /** Action for getting the size of file with given name */
    public static final int ACTION_GET_FILE_SIZE = 2001;
    
    /** Action for check is file the given name exists and readable */
    public static final int ACTION_IS_EXISTS = 2002;
    
    /** Action for check is the file with given name is a file */
    public static final int ACTION_IS_FILE = 2003;
    
    /** Action for listing directory with given name */
    public static final int ACTION_LIST_DIR = 2004;
    
    /** Action for creating directory with given name */
    public static final int ACTION_MAKE_DIR = 2005;
    
    /** Action for deleting file with given name */
    public static final int ACTION_DELETE_FILE = 2006;
    
    /** Action for deleting directory with given name */
    public static final int ACTION_DELETE_DIR = 2007;
    
    /** The file should be open in readable mode */
    public static final int FILE_ACCESS_MODE_READ = 1;
    
    /** The file should be open in writable mode */
    public static final int FILE_ACCESS_MODE_WRITE = 2;
    
    /**
     * @param iFileName <code>String</code> the file name.
     * @param iMode <code>int</code> the mode of the file opening.
     * @param oTransferId <code>int[]</code> the transfer id or null in case of error.
     * @return <code>int</code> the call status.
     * 
     * <code>ACTION_START_FILE_TRANSFER</code>
     * Start file transfer - open local file, determine file type (read/write/...).
     */
    public int startFileTransfer(String iFileName, int iMode, int oTransferId[]);
    
    /**
     * @param iTransferId <code>int</code> the transfer id.
     * @param iBlockSize <code>int</code> the size of the data block.
     * @param oData <code>byte[][]</code> the data read.
     * @return <code>int</code> the call status.
     * 
     * <code>ACTION_GET_NEXT_FILE_DATA</code>
     * Read next file data - read data from the local file.
     */
    public int getNextFileData(int iTransferId, int iBlockSize, byte oData[][]);
    
    /**
     * @param iTransferId <code>int</code> the transfer id.
     * @param iData <code>byte</code> the data to be set.
     * @param iOffset <code>int</code> the offset of the saving data.
     * @param iDataLength <code>int</code> the length of the data block.
     * @return <code>int</code> the call status.
     * 
     * <code>ACTION_SET_NEXT_FILE_DATA</code>
     * Write next file data - write data to the local file.
     */
    public int setNextFileData(int iTransferId, byte iData[], int iOffset, int iDataLength);
    
    /**
     * @param iTransferId <code>int</code> the transfer id.
     * @return <code>int</code> the call status.
     * 
     * <code>ACTION_CLOSE_FILE_TRANSFER</code>
     * Close file transfer - Close the local file.
     */
    public int closeFileTransfer(int iTransferId);
    
    /**
     * @param iName <code>String</code> the file name.
     * @param oSize <code>long[]</code> the file size.
     * @return <code>int</code> the call status.
     * 
     * <code>ACTION_GET_FILE_SIZE</code>
     * Checks, if the given location name corresponds to a file and determines its size. 
     */
    public int getFileSize(String iName, long oSize[]); 
    
    /**
     * @param iName <code>String</code> the file name.
     * @param oExists <code>boolean[]</code> the array of booleans.
     * @return <code>int</code> the call status.
     * 
     * <code>ACTION_IS_EXISTS</code>
     * Checks, if the given name exists in the local file system and it's readable. 
     */
    public int isExists(String iName, boolean oExists[]);
    
    /**
     * @param iName <code>String</code> the file name.
     * @param oIsFile <code>boolean[]</code> the array of booleans.
     * @return <code>int</code> the call status.
     * 
     * <code>ACTION_IS_FILE</code>
     * Checks, if the given location corresponds exists and it is a file. 
     */
    public int isFile(String iName, boolean oIsFile[]);
    
    /**
     * @param iName <code>String</code> the file name.
     * @param oFiles <code>Vector</code> the files in the vector.
     * @return <code>int</code> the call status.
     * 
     * <code>ACTION_LIST_DIR</code>
     * Lists the directory, which corresponds to the given name. 
     */
    public int listDirectory(String iName, Vector oFiles);
    
    /**
     * @param iName <code>String</code> the file name.
     * @return <code>int</code> the call status.
     * 
     * <code>ACTION_MAKE_DIR</code>
     * Creates directory, which corresponds to the given name. 
     */
    public int makeDirectory(String iName);
    
    /**
     * @param iName <code>String</code> the file name.
     * @return <code>int</code> the call status.
     * 
     * <code>ACTION_DELETE_FILE</code>
     * Deletes file, which corresponds to the given name. 
     */
    public int deleteFile(String iName);
    
    /**
     * @param iName <code>String</code> the file name.
     * @return <code>int</code> the call status.
     * 
     * <code>ACTION_DELETE_DIR</code>
     * Deletes directory, which corresponds to the given name. 
     */
    public int deleteDirectory(String iName);
}
