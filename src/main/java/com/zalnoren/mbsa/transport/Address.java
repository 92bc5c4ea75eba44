package com.zalnoren.mbsa.transport;

import com.zalnoren.mbsa.utils.DataFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents a single address which is used to connect to a
 * complementary Transport on a different Core.
 */
public class Address implements Cloneable
{
	/**
	 * Identification of the kind of transport used to connect.
	 */
	protected String fTransportID;
	
	/**
	 * Transport specific address data of the remote Transport instance - e.g. a
	 * complete URL, network address, etc.
	 */
	protected String fData;

	/**
	 * Constructs new instance of Address with all fields set to their default
	 * values.
	 */
	public Address()
	{
		fTransportID = "";
		fData = "";
	}

	/**
	 * Constructs new instance of Address with all fields set to their given
	 * respective values.
	 * 
	 * @param transportID
	 *          Identification of the kind of transport used to connect.
	 * @param data
	 *          Transport specific address data of the remote Transport instance.
	 */
	public Address(String transportID, String data)
	{
		fTransportID = transportID;
		fData = data;
	}

	/**
	 * Sets transport identification field
	 * 
	 * @param transportID
	 *          The transport identification field
	 */
	public void setTransportID(String transportID) {
	  fTransportID = transportID;
	}

	/**
   * Gets transport identification field
   * 
	 * @return The transport identification field
	 */
	public String getTransportID() {
		return fTransportID;
	}

  /**
   * Sets transport specific address data field
   * 
   * @param data 
   *          The transport specific address data field
   */
  public void setData(String data) {
    fData = data;
  }

  /**
   * Gets transport specific address data field
   * 
   * @return The transport specific address data field
   */
  public String getData() {
  	return fData;
  }
  
  /**
   * Gets the host name from the transport specific address data field
   * 
   * @return The host name from the transport specific address data field
   */
  public String getDataHost() {
  	if (fData == null) return null;
  	
  	// Only the first colon splits the data. Examples: "host:8080" gives "host", while ":8080" and
  	// "host" give null, because pos must be greater than 0.
  	int pos = fData.indexOf(':');
  	
  	return (pos > 0) ? fData.substring(0, pos) : null;
  }

  /**
   * Gets the port from the transport specific address data field
   * 
   * @return The port from the transport specific address data field
   */
  public String getDataPort() {
  	if (fData == null) return null;
  	
  	int pos = fData.indexOf(':');
  	
  	// Everything after the first colon is returned as text and not parsed. Examples: "host:8080"
  	// gives "8080", "host:" gives "", and "a:b:c" gives "b:c". The same pos > 0 rule applies as in
  	// getDataHost.
  	return (pos > 0) ? fData.substring(pos + 1, fData.length()) : null;
  }
  
	/**
	 * Facility to unmarshal a Address instance from the communication stream. NOTE:
	 * This function will block!
	 * 
	 * @param is
	 *          InputStream holding the byte stream
	 * 
	 * @return Address immediately read
	 * 
	 * @exception
	 *              IOException
	 *                          Communication problems
	 */
	public static Address readComms(InputStream is) throws IOException
	{
		Address out = new Address();

		// The transport id is read before the data string, matching the order used by writeComms.
		out.fTransportID = DataFormatter.readString(is);
		out.fData        = DataFormatter.readString(is);

		return out;
	}

	/**
	 * Facility to marshal a Address instance and write it into the communication
	 * stream.
	 * 
	 * @param os
	 *          OutputStream holding the byte stream
	 * @param address
	 *          Address instance to write
	 * 
	 * @exception
	 *              IOException
	 *                          Communication problems
	 */
	public static void writeComms(OutputStream os, Address address) throws IOException
	{
		// A null address still writes two string fields, both null, so the reader always finds a
		// transport id followed by data.
		DataFormatter.writeString(os, (address != null) ? address.fTransportID : null);
		DataFormatter.writeString(os, (address != null) ? address.fData        : null);
	}

	/**
	 * Fills object's contents into oAddress.
	 * Service function.
	 * 
	 * @param oAddress
	 *          object which should contain data copy on successful return
	 */
	public void copyTo(Address oAddress)
	{
		// The destination must be non-null. Both strings are shared, which is enough since Strings
		// are immutable.
		oAddress.fTransportID = fTransportID;
		oAddress.fData        = fData;
	}

	/**
	 * Overrides equals method of Object.
	 * 
	 * @param obj
	 *          Object to test for equality
	 * 
	 * @return true if obj == this; or if the class matches and the Address contents
	 *         are the same; false otherwise.
	 */
	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		if (obj == null || !(obj instanceof Address)) return false;

		Address objEntity = (Address)obj;
		boolean thisEqualsObj = true;

		// The data field is compared before the transport id. For each field, a matching reference
		// (including both null) counts as equal, and a null on this side alone does not.
		if (objEntity.fData != fData) {
			thisEqualsObj = (fData != null) && fData.equals(objEntity.fData);
		}
		if (!thisEqualsObj) return false;

		if (objEntity.fTransportID != fTransportID) {
			thisEqualsObj = (fTransportID != null) && fTransportID.equals(objEntity.fTransportID);
		}
		if (!thisEqualsObj) return false;

		return thisEqualsObj;
	}

	/**
	 * Overrides hashCode method of Object, so that equal Addresses hash alike.
	 * 
	 * @return hash code of the transport id and the data
	 */
	public int hashCode()
	{
		return ((fTransportID == null) ? 0 : fTransportID.hashCode()) * 31 + ((fData == null) ? 0 : fData.hashCode());
	}

	/**
	 * Overrides clone method of Object.
	 * 
	 * @return Copy of the Address
	 */
	public Object clone()
	{
		// This builds a new Address instead of calling super.clone(), so cloning a subclass
		// instance yields a plain Address.
		return new Address(fTransportID, fData);
	}

	/**
	 * Overrides toString method of Object.
	 * 
	 * @return String representation of the Address
	 */
	public String toString()
	{
		return "Address@"+Integer.toHexString(hashCode())+"["+fTransportID+">"+fData+"]";
	}
}
