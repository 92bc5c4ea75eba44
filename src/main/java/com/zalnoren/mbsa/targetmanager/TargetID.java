package com.zalnoren.mbsa.targetmanager;

import com.zalnoren.mbsa.utils.DataFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents the Target's identification data. This is the mean to identify a
 * Target within a Core-Node. The class is simple data container. Unmarshal an
 * object of this class from the communication stream by utilizing the
 * readComms method. <br>
 * <br>
 * This class also provides facility for calulation of binary data meant to be
 * sent over communication stream by utilizing the writeComms method.
 */
public class TargetID
{
  /**
   * Target's type
   */
  protected String  fTargetType;

  /**
   * Target's instance number
   */
  protected int     fInstanceNumber;

  /**
   * Constructs a new instance of TargetID with an empty Target's type and with
   * Target's instance number set to 0.
   */
  public TargetID()
  {
    fTargetType = "";
    fInstanceNumber = 0;
  }

  /**
   * Constructs new instance of TargetID with given targetType and
   * instanceNumber.
   *
   * @param targetType     Target's type
   * @param instanceNumber Target's instance number
   */
  public TargetID(String targetType, int instanceNumber)
  {
    fTargetType = targetType;
    fInstanceNumber = instanceNumber;
  }

  /**
   * Sets target's type.
   *
   * @param targetType The target's type
   */
  public void setTargetType(String targetType)
  {
    fTargetType = targetType;
  }

  /**
   * Gets target's type.
   *
   * @return The target's type
   */
  public String getTargetType()
  {
    return fTargetType;
  }

  /**
   * Sets target's instance number.
   *
   * @param instanceNumber The target's instance number
   */
  public void setInstanceNumber(int instanceNumber)
  {
    fInstanceNumber = instanceNumber;
  }

  /**
   * Gets target's instance number.
   *
   * @return The target's instance number
   */
  public int getInstanceNumber()
  {
    return fInstanceNumber;
  }

  /**
   * Facility to unmarshal a TargetID instance from the communication stream.
   * NOTE: This function will block!
   *
   * @param is InputStream holding the byte stream
   *
   * @return TargetID immediately read
   *
   * @exception IOException Communication problems
   */
  public static TargetID readComms(InputStream is)
    throws IOException
  {
    TargetID out = new TargetID();

    // Fields are read in the same order writeComms writes them: the type string first, then the
    // instance DWord. Changing either side alone breaks the wire format.
    out.fTargetType = DataFormatter.readString(is);
    out.fInstanceNumber = DataFormatter.readDWord(is);

    return out;
  }

  /**
   * Facility to marshal a TargetID instance and write it into the communication
   * stream.
   *
   * @param os       OutputStream holding the byte stream
   * @param targetID TargetID instance to write
   *
   * @exception IOException Communication problems
   */
  public static void writeComms(OutputStream os, TargetID targetID)
    throws IOException
  {
    // A null targetID still writes both fields, a null type and instance 0, so the reader always
    // finds a string followed by a DWord.
    DataFormatter.writeString(os, (targetID != null) ? targetID.fTargetType : null);
    DataFormatter.writeDWord(os, (targetID != null) ? targetID.fInstanceNumber : 0);
  }

  /**
   * Fills object's contents into oTargetID.
   * Service function.
   *
   * @param oTargetID To fill data.
   */
  public void copyTo(TargetID oTargetID)
  {
    // The destination must be non-null. The type string is shared rather than copied, which is
    // harmless because Strings are immutable.
    oTargetID.fTargetType = fTargetType;
    oTargetID.fInstanceNumber = fInstanceNumber;
  }

  /**
   * Overrides equals method of Object.
   *
   * @param obj Object to test for equality
   *
   * @return true if obj == this; or if the class matches and the TargetID contents
   *         are the same; false otherwise.
   */
  public boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }

    if ((obj == null) || !(obj instanceof TargetID)) {
      return false;
    }

    TargetID objTargetID = (TargetID) obj;
    boolean thisEqualsObj = true;

    // The reference check covers the case where both types are null or the same object. Otherwise
    // a null type on this side is never equal to anything.
    if (objTargetID.fTargetType != fTargetType) {
      thisEqualsObj = ((fTargetType != null) && fTargetType.equals(objTargetID.fTargetType));
    }

    if (!thisEqualsObj) {
      return false;
    }
    thisEqualsObj = (objTargetID.fInstanceNumber == fInstanceNumber);

    return thisEqualsObj;
  }

  /**
   * Overrides hashCode method of Object, so that equal TargetIDs hash alike.
   *
   * @return hash code of the target type and the instance number
   */
  public int hashCode()
  {
    return ((fTargetType == null) ? 0 : fTargetType.hashCode()) * 31 + fInstanceNumber;
  }

  /**
   * Overrides clone method of Object.
   *
   * @return Deep copy of the TargetID
   */
  public Object clone()
  {
    // Sharing fTargetType is enough for a full copy, because a String cannot be changed and the
    // instance number is a primitive.
    return new TargetID(fTargetType, fInstanceNumber);
  }

  /**
   * Overrides toString method of Object.
   *
   * @return String representation of the TargetID
   */
  public String toString()
  {
    return ("TargetID@" + Integer.toHexString(hashCode()) + "[" + fTargetType + ":" + fInstanceNumber + "]");
  }
}
