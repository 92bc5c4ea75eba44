package com.zalnoren.mbsa.targetmanager;

import com.zalnoren.mbsa.transport.Address;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents a structure that holds detail information about single target.
 */
public class TargetInfo
{
  /**
   * The (TargetType,instanceNumber) pair the Target is known by within the Core
   */
  protected TargetID  fTargetID;

  /**
   * Address to access this Target.
   */
  protected Address   fAddress;

  /**
   * Constructs new instance of TargetInfo with all fields set to their default
   * values.
   */
  public TargetInfo()
  {
    fTargetID = new TargetID();
    fAddress = new Address();
  }

  /**
   * Constructs new instance of TargetInfo with copies of the given values.
   *
   * @param targetID (TargetType,instanceNumber) pair the Target is known by
   *                 within the Core
   * @param address  Address to access this Target.
   */
  public TargetInfo(TargetID targetID, Address address)
  {
    // Builds fresh TargetID and Address objects from the arguments, so later changes to the
    // caller's objects do not reach this instance. Both arguments must be non-null.
    fTargetID = new TargetID(targetID.getTargetType(), targetID.getInstanceNumber());
    fAddress = new Address(address.getTransportID(), address.getData());
  }

  /**
   * Sets target's ID of the target.
   *
   * @param targetID The target's ID
   */
  public void setTargetID(TargetID targetID)
  {
    // Unlike the constructor, this stores the caller's reference as given, so later changes to
    // that TargetID are visible here.
    fTargetID = targetID;
  }

  /**
   * Gets target's ID.
   *
   * @return The target's ID
   */
  public TargetID getTargetID()
  {
    return fTargetID;
  }

  /**
   * Sets the address data instance.
   *
   * @param address The address data
   */
  public void setAddress(Address address)
  {
    // Stores the caller's Address reference without copying it.
    fAddress = address;
  }

  /**
   * Gets the address data instance.
   *
   * @return The target's address data.
   */
  public Address getAddress()
  {
    return fAddress;
  }

  /**
   * Facility to unmarshal a TargetInfo instance from the communication stream.
   * NOTE: This function will block!
   *
   * @param is InputStream holding the byte stream
   *
   * @return TargetInfo immediately read
   *
   * @exception IOException Communication problems
   */
  public static TargetInfo readComms(InputStream is)
    throws IOException
  {
    TargetInfo out = new TargetInfo();

    // The TargetID fields come before the Address fields, matching the order used by writeComms.
    out.fTargetID = TargetID.readComms(is);
    out.fAddress = Address.readComms(is);

    return out;
  }

  /**
   * Facility to marshal a TargetInfo instance and write it into the communication
   * stream.
   *
   * @param os         OutputStream holding the byte stream
   * @param targetInfo TargetInfo instance to write
   *
   * @exception IOException Communication problems
   */
  public static void writeComms(OutputStream os, TargetInfo targetInfo)
    throws IOException
  {
    // A null targetInfo passes null to each nested writer, which still writes a complete TargetID
    // record and a complete Address record.
    TargetID.writeComms(os, (targetInfo != null) ? targetInfo.fTargetID : null);
    Address.writeComms(os, (targetInfo != null) ? targetInfo.fAddress : null);
  }

  /**
   * Fills object's contents into oTargetInfo.
   * Service function.
   *
   * @param oTargetInfo To fill data.
   */
  public void copyTo(TargetInfo oTargetInfo)
  {
    // The destination gets its own copies of both members, and a null member stays null. This
    // differs from TargetID.copyTo, which shares the field values.
    oTargetInfo.fTargetID = (TargetID) ((fTargetID != null) ? fTargetID.clone() : null);
    oTargetInfo.fAddress = (Address) ((fAddress != null) ? fAddress.clone() : null);
  }

  /**
   * Overrides equals method of Object.
   *
   * @param obj Object to test for equality
   *
   * @return true if obj == this; or if the class matches and the TargetInfo contents
   *         are the same; false otherwise.
   */
  public boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }

    if ((obj == null) || !(obj instanceof TargetInfo)) {
      return false;
    }

    TargetInfo objEntity = (TargetInfo) obj;
    boolean thisEqualsObj = true;

    // Same rule as TargetID.equals: the fields match when they are the same reference (including
    // both null) or when this side is non-null and equal.
    if (objEntity.fTargetID != fTargetID) {
      thisEqualsObj = ((fTargetID != null) && fTargetID.equals(objEntity.fTargetID));
    }

    if (!thisEqualsObj) {
      return false;
    }

    if (objEntity.fAddress != fAddress) {
      thisEqualsObj = ((fAddress != null) && fAddress.equals(objEntity.fAddress));
    }

    if (!thisEqualsObj) {
      return false;
    }

    return thisEqualsObj;
  }

  /**
   * Overrides hashCode method of Object, so that equal TargetInfos hash alike.
   *
   * @return hash code of the target ID and the address
   */
  public int hashCode()
  {
    return ((fTargetID == null) ? 0 : fTargetID.hashCode()) * 31 + ((fAddress == null) ? 0 : fAddress.hashCode());
  }

  /**
   * Overrides clone method of Object.
   *
   * @return Deep copy of the TargetInfo
   */
  public Object clone()
  {
    TargetInfo targetInfo = new TargetInfo();
    targetInfo.fTargetID = (TargetID) ((fTargetID != null) ? fTargetID.clone() : null);
    targetInfo.fAddress = (Address) ((fAddress != null) ? fAddress.clone() : null);

    return targetInfo;
  }

  /**
   * Overrides toString method of Object.
   *
   * @return String representation of the TargetInfo
   */
  public String toString()
  {
    return ("TargetInfo@" + Integer.toHexString(hashCode()) + "[" + fAddress + "]" + "[" + fTargetID + "]");
  }
}
