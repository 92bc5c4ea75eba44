package com.zalnoren.mbsa.utils;

/**
 * <p>
 * Error codes definitions
 */

public abstract interface Errors
{

    // result ok
    public static final int RES_OK = 0;

    /**
     * Every failure code in this interface is negative and only RES_OK is 0, so a result below 0
     * means failure. These two values sit apart from the grouped ranges that start at -500.
     */
    public static final int ERR_DISPOSED = -1;

    /**
     * Keep new codes out of -3 to -499: no group below uses that span.
     */
    public static final int ERR_EXCEPTION = -2;

    // ---------------------------------------------------------------
    // General error codes
    // ---------------------------------------------------------------
    /** General error */
    public static final int ERR_GENERAL = -500;
    /** No memory errors */
    public static final int ERR_NO_MEMORY = -501;
    /** Given INVALID argument */
    public static final int ERR_INVALID_ARG = -502;
    /** Null pointer passed to function */
    public static final int ERR_NULL_POINTER = -503;
    /** Searched item is not found */
    public static final int ERR_NOT_FOUND = -504;
    // errors on READ/WRITE operations
    /** Error on read */
    public static final int ERR_READ_FAILED = -505;
    /** Error on write */
    public static final int ERR_WRITE_FAILED = -506;
    // string conversion errors
    /** String conversion error */
    public static final int ERR_STRING_CONVERT = -507;
    /** Operation not supported */
    public static final int ERR_NOT_SUPPORTED = -508;
    /** Object/module is in an invalid state */
    public static final int ERR_INVALID_STATE = -509;
    /** All available objects/items are already found. */
    public static final int ERR_NO_MORE_FOUND = -510;
    /** No access. Check the user access permission. */
    public static final int ERR_NO_ACCESS = -511;
    /** Object/item already exists. */
    public static final int ERR_ALREADY_EXIST = -512;

    // ---------------------------------------------------------------
    // Shared utils error codes
    // ---------------------------------------------------------------
    /** Failed to load a library/module */
    public static final int ERR_LOADLIB_FAILED = -601;

    // ---------------------------------------------------------------
    // File error
    // ---------------------------------------------------------------
    /** Failed to open a file */
    public static final int ERR_OPENFILE_FAILED = -611;
    /** File is already open */
    public static final int ERR_FILE_ALREADY_OPEN = -612;
    /** File is not open */
    public static final int ERR_FILE_NOT_OPEN = -613;
    /** End of file */
    public static final int ERR_END_OF_FILE = -614;
    /**
     * The file block skips -617, so its codes are not contiguous. Look codes up by name; do not
     * derive one by adding an offset to ERR_OPENFILE_FAILED.
     */
    public static final int ERR_SEEKFILE_FAILED = -615;
    public static final int ERR_CLOSEFILE_FAILED = -616;
    public static final int ERR_READLINEFILE_FAILED = -618;
    public static final int ERR_DELETE_FILE_FAILED = -619;
    public static final int ERR_FILE_NOT_FOUND = -620;
    public static final int ERR_GETSIZE_FAILED = -621;

    // ---------------------------------------------------------------
    // normal folder (dir) errors
    // ---------------------------------------------------------------
    public static final int ERR_OPEN_DIR_FAILED = -622;
    /** Folder Already open */
    public static final int ERR_DIR_ALREADY_OPEN = -623;
    /**
     * Folder codes continue the file numbering from -622 to -628 instead of opening a new block.
     * The next free value in this shared span is -629.
     */
    public static final int ERR_CLOSE_DIR_FAILED = -624;
    public static final int ERR_DIR_NOT_CREATED = -625;
    public static final int ERR_DELETE_DIR_FAILED = -626;
    /** Folder already exists */
    public static final int ERR_DIR_ALREADY_EXIST = -627;
    /** Folder Not found error */
    public static final int ERR_PATH_NOT_FOUND = -628;

    // ---------------------------------------------------------------
    // threads error codes
    // ---------------------------------------------------------------
    public static final int ERR_THREAD_CREATE_FAILED = -701;
    /**
     * Thread codes occupy -701 to -703. The mutex block starts at -711, so this group has room for
     * at most ten codes.
     */
    public static final int ERR_THREAD_JOIN_FAILED = -702;
    public static final int ERR_THREAD_ALREADY_CREATED = -703;

    // ---------------------------------------------------------------
    // mutex error codes
    // ---------------------------------------------------------------
    public static final int ERR_MUTEX_INIT_FAILED = -711;
    /**
     * Each synchronisation primitive gets its own block of ten: mutex -711, semaphore -721,
     * condition variable -731.
     */
    public static final int ERR_MUTEX_LOCK_FAILED = -712;
    public static final int ERR_MUTEX_UNLOCK_FAILED = -713;
    public static final int ERR_MUTEX_NOT_EXIST = -714;
    public static final int ERR_MUTEX_CLOSE_FAILED = -715;
    public static final int ERR_MUTEX_ALREADY_INITED = -716;
    /** Mutex already exists error */
    public static final int ERR_MUTEX_ALREADY_EXISTS = -717;

    // ---------------------------------------------------------------
    // semaphore error codes
    // ---------------------------------------------------------------
    public static final int ERR_SEMAPHORE_INIT_FAILED = -721;
    public static final int ERR_SEMAPHORE_POST_FAILED = -722;
    public static final int ERR_SEMAPHORE_WAIT_FAILED = -723;
    /**
     * A timeout has its own value, separate from ERR_SEMAPHORE_WAIT_FAILED. This lets a caller
     * treat an expired wait differently from other wait failures.
     */
    public static final int ERR_SEMAPHORE_WAIT_TIMEOUTED = -724;
    public static final int ERR_SEMAPHORE_GETVALUE_FAILED = -725;
    public static final int ERR_SEMAPHORE_NOT_EXIST = -726;
    public static final int ERR_SEMAPHORE_CLOSE_FAILED = -727;
    public static final int ERR_SEMAPHORE_ALREADY_INITED = -728;
    /** Semaphore already opened error */
    public static final int ERR_SEMAPHORE_ALREADY_EXISTS = -729;

    // ---------------------------------------------------------------
    // condition variable error codes
    // ---------------------------------------------------------------
    /** Creating the condition variable failed */
    public static final int ERR_CONDVAR_INIT_FAILED = -731;
    /** Unknown error on wait operation */
    public static final int ERR_CONDVAR_WAIT_FAILED = -732;
    /** Wait Operation time out error */
    public static final int ERR_CONDVAR_WAIT_TIMEOUTED = -733;
    /** Unknown error on notify (signal) */
    public static final int ERR_CONDVAR_NOTIFY_FAILED = -734;
    /** Error on closing the condition variable */
    public static final int ERR_CONDVAR_CLOSE_FAILED = -735;
    /** Condition variable already initialized error */
    public static final int ERR_CONDVAR_ALREADY_INITED = -736;
    /** Wait operation called on named mutex */
    public static final int ERR_CONDVAR_WAIT_ON_NAMEDMUTEX = -737;
    /** Wait operation called on closed mutex */
    public static final int ERR_CONDVAR_WAIT_ON_CLOSEDMUTEX = -738;
    /** Wait operation failed to unlock the mutex */
    public static final int ERR_CONDVAR_WAIT_UNLOCK_MUTEX_FAILED = -739;
    /** Wait operation failed to lock the mutex */
    public static final int ERR_CONDVAR_WAIT_LOCK_MUTEX_FAILED = -740;

    // ---------------------------------------------------------------
    // process error codes
    // ---------------------------------------------------------------
    public static final int ERR_PROCESS_CREATE = -741;
    /**
     * Process codes start at -741, right after the condition variable block ends at -740. That
     * block is therefore full: a new condition variable code would collide with this range.
     */
    public static final int ERR_PROCESS_TERMINATE = -742;
    public static final int ERR_PROCESS_NOT_RUNNING = -743;
    public static final int ERR_PROCESS_ALREADY_STARTED = -744;
    /**
     * Plugin codes jump to -801. Codes from -746 to -800 are unassigned.
     */
    public static final int ERR_PROCESS_LIST = -745;

    // ---------------------------------------------------------------
    // plugin errors
    // ---------------------------------------------------------------
    /** No config dir error */
    public static final int ERR_PLUGINS_NO_CONFIG_DIR = -801;
    /** No log dir error */
    public static final int ERR_PLUGINS_NO_LOG_DIR = -802;

    // plugin local errors
    /** No iconfig interfaces found. */
    public static final int ERR_PLUGINS_NO_ICONFIG = -821;
    /** No event dispatcher interfaces found. */
    public static final int ERR_PLUGINS_NO_IEVENTDISPATCHER = -822;
}
