package com.zalnoren.mbsa.configmanager;

import com.zalnoren.mbsa.comms.CommsClient;

import java.util.Vector;

/**
 * <b>ConfigManager</b><br>
 * User module will use this API to communicate with ConfigManager module.<br>
 * Errors from the error module (com.zalnoren.mbsa.errormanager) could be thrown. 
 */
public interface ConfigManager extends CommsClient {
    
    /** Object identification constant. */
	public static final String ID_ICONFIGMANAGER = "com.zalnoren.mbsa.config.manager";  
	
    /** Module identification constant. This ID should be used to bind the particular communication module to listen for comms messages. */
    public static final String ID_MODULE_ICONFIGMANAGER = "com.zalnoren.mbsa.config.manager";
    
    /** Default ConiguratioID for MBSA in production mode. */
	public static final String CFG_ID_GLOBAL = "mbsap.global";  
    
	/**
     * Since the <code>ConfigManager</code> (the <code>ConfigWorker</code>) uses property files for data storage, 
     * this attribute in these files means that the entry must be treated as a constant one, i.e. it cannot be modified.<br>
     * For example&#58; attribute.key=const, or key.attribute=const.
     */
    public final static String ATTRIBUTE_CONST = "const";
    
    /** The timeout for short time operations (like <code>listId</code>) as a timeout id. */
    public static final String TIMEOUT_SHORT_TIME_OPERATION = "mbsa.configmanager.timeout.short.time.operation";
    
    // actions constants begin from 1001
    /** Action for listing all configuration IDs, return value is Vector  of String (strings). */
    public static final int ACTION_CM_LIST_IDS = 1001;
    
    /** 
     * Action for listing keys for given ConfigID, return value is Vector of Strings (+ As in Store). 
     * The + key has special meaning. It means append all before this come from next given ConfigID. 
     */
    public static final int ACTION_CM_LIST_KEYS = 1002;
    
    /** Action for listing names of the key's attributes, return value is Vector of Strings (+ as in store). */
    public static final int ACTION_CM_LIST_ATTRIBUTES = 1003; 
    
    /** Action for getting string value of concreete key object. */
    public static final int ACTION_CM_GET_KEY = 1004;
    
    /** Action for getting string value of the key's attribute. */
    public static final int ACTION_CM_GET_ATTRIBUTE = 1005;
    
    /** Action for setting new value of concreete key object. */
    public static final int ACTION_CM_SET_KEY = 1101; 
    
    /** Action for removing addition under set mode associated with the particular key. */
    public static final int ACTION_CM_REMOVE_SET_KEY = 1102; 
    
    /** Action for setting new value of the key's attribute. */
    public static final int ACTION_CM_SET_KEY_ATTRIBUTE = 1103; 
    
    /** Action for removing addition under set mode associated with the particular key's attribute. */
    public static final int ACTION_CM_REMOVE_SET_KEY_ATTRIBUTE = 1104;
    
    /** Action for setting new value of concreete key object, that will be stored in the local configuration storage of the MBSA. */
    public static final int ACTION_CM_STORE_KEY = 1201;
    
    /** Action for removing addition under store mode in the local configuration storage associated with the particular key. */
    public static final int ACTION_CM_REMOVE_STORED_KEY = 1202; // remove addition under store mode
    
    /** Action for setting new value of the key's attribute, that will be stored in the local configuration storage of the MBSA. */
    public static final int ACTION_CM_STORE_KEY_ATTRIBUTE = 1203;
    
    /** Action for removing addition under store mode in the local configuration storage associated with the particular key's attribute. */
    public static final int ACTION_CM_REMOVE_STORED_KEY_ATTRIBUTE = 1204;
    
    /** Error parsing line. In add info key.attrubute=value is passed. */
    public static final int ERR_CFG_PARSING_LINE = -3001; // in add info key.attrubute=value is passed
    
    /** The key value is missing, but the key name is present.<br> 
    * Error parsing line in add info key.attrubute=value is passed.
    */
    public static final int ERR_CFG_NO_KEY_VALUE = -3002; 
    
    /** The store file is missing. 
    * Error parsing line in add info key.attrubute=value is passed.
    */
    public static final int ERR_CFG_NO_STORE_FILE = -3003;
    
    /** The operation is aborted due to not allowed character. */
    public static final int ERR_CFG_NOT_ALLOWED_CHARS = -3004;
    
    /**
     * @return <code>int</code> the call status.
     * @param oIDs <code>Vector</code> the IDs list is updated.
     * 
     * <code>ACTION_CM_LIST_IDS</code>
     * List all configuration IDs.
     */
    public int listIDs(Vector oIDs);
    
    /**
     * @return <code>int</code> the call status.
     * @param iID <code>String</code> the id.
     * @param oKeys <code>Vector</code> the keys list is updated.
     * 
     * <code>ACTION_CM_LIST_KEYS</code>
     * List keys from the given ID. Use at least 5 seconds timeout.
     */
    public int listKeys(String iID, Vector oKeys);
    
    /**
     * @return <code>int</code> the call status.
     * @param iID <code>String</code> the id.
     * @param iKey <code>String</code> the key.
     * @param oAttributes <code>Vector</code> the attributes list is updated.
     * 
     * <code>ACTION_CM_LIST_ATTRIBUTES</code>
     * List attribute names for the specified ID and key.
     */
    public int listAttributes(String iID, String iKey, Vector oAttributes);
    
    /**
     * @return <code>int</code> the call status.
     * @param iID <code>String</code> the id.
     * @param iKey <code>String</code> the key.
     * @param oValue <code>String</code> the value is updated.
     * 
     * <code>ACTION_CM_GET_KEY</code>
     * Gets string value of concreete key object.
     */
    public int getKey(String iID, String iKey, String oValue[]);
    
    /**
     * @return <code>int</code> the call status.
     * @param iID <code>String</code> the id.
     * @param iKey <code>String</code> the key.
     * @param iAttribute <code>String</code> the attribute.
     * @param oValue <code>String</code> the value is updated.
     * 
     * <code>ACTION_CM_GET_ATTRIBUTE</code>
     * Gets string value of the key's attribute.
     */
    public int getAttribute(String iID, String iKey, String iAttribute, String oValue[]);
    
    /**
     * @return <code>int</code> the call status.
     * @param iID <code>String</code> the id.
     * @param iKey <code>String</code> the key.
     * @param iValue <code>String</code> the value.
     * 
     * <code>ACTION_CM_SET_KEY</code>
     * Sets (by adding) new value and key. If value is null then remove.<br> 
     * The setting not persist over a restart. Version using stack is suggested.<br> 
     * This is the Config version of ACTION_CM_CHANGE_CFG_SET_NODE. Make sure following operations works fine.
     */
    public int setKey(String iID, String iKey, String iValue);
    
    /**
     * @return <code>int</code> the call status.
     * @param iID <code>String</code> the id.
     * @param iKey <code>String</code> the key.
     * 
     * <code>ACTION_CM_REMOVE_SET_KEY</code>
     * Removes addition for this key.
     */
    public int removeSetKey(String iID, String iKey);
    
    /**
     * @return <code>int</code> the call status.
     * @param iID <code>String</code> the id.
     * @param iKey <code>String</code> the key.
     * @param iAttribute <code>String</code> the attribute.
     * @param iValue <code>String</code> the value.
     * 
     * <code>ACTION_CM_SET_KEY_ATTRIBUTE</code>
     * Sets (by adding) new value of the key's attribute. If value is null then remove.<br> 
     * The setting not persist over a restart. Version using stack is suggested. 
     */
    public int setAttribute(String iID, String iKey, String iAttribute, String iValue);
    
    /**
     * @return <code>int</code> the call status.
     * @param iID <code>String</code> the id.
     * @param iKey <code>String</code> the key.
     * @param iAttribute <code>String</code> the attribute.
     * 
     * <code>ACTION_CM_REMOVE_SET_KEY_ATTRIBUTE</code>
     * Removes attribute from this key.
     */
    public int removeSetAttribute(String iID, String iKey, String iAttribute);
    
    /**
     * @return <code>int</code> the call status.
     * @param iID <code>String</code> the id.
     * @param iKey <code>String</code> the key.
     * @param iValue <code>String</code> the value.
     * 
     * <code>ACTION_CM_STORE_KEY</code>
     * Sets (by adding) new value of concreete key and stores it in the local configuration storage 
     * of the MBSA so this setting will persist over a restart.<br> 
     * Version using stack is suggested. If value is null then remove.<br> 
     * Do a full function call. This is the Config version of ACTION_CM_CHANGE_CFG_STORE_NODE. 
     */
    public int storeKey(String iID, String iKey, String iValue);
    
    /**
     * @return <code>int</code> the call status.
     * @param iID <code>String</code> the id.
     * @param iKey <code>String</code> the key.
     * 
     * <code>ACTION_CM_REMOVE_STORED_KEY</code>
     * Removes addition for this key.
     */
    public int removeStoredKey(String iID, String iKey);
    
    /**
     * @return <code>int</code> the call status.
     * @param iID <code>String</code> the id.
     * @param iKey <code>String</code> the key.
     * @param iAttribute <code>String</code> the attribute.
     * @param iValue <code>String</code> the value.
     * 
     * <code>ACTION_CM_STORE_KEY_ATTRIBUTE</code>
     * Sets (by adding) new value of the key's attribute and stores it in the local configuration 
     * storage of the MBSA so this setting will persist over a restart.<br> 
     * Version using stack is suggested. If value is null then remove.<br> 
     * Do a full function call. 
     */
    public int storeAttribute(String iID, String iKey, String iAttribute, String iValue);
    
    /**
     * @return <code>int</code> the call status.
     * @param iID <code>String</code> the id.
     * @param iKey <code>String</code> the key.
     * @param iAttribute <code>String</code> the attribute.
     * 
     * <code>ACTION_CM_REMOVE_STORED_KEY_ATTRIBUTE</code>
     * Removes attribute from this key.
     */
    public int removeStoredAttribute(String iID, String iKey, String iAttribute);
}
