/*
 * Holds one runtime's description: target type, version, properties and mode, the command that
 * launches it (executable, arguments, working directory, environment), a multiple flag, a second
 * set of command fields for killing it, and a reset-autostart flag. Plain getters and setters
 * expose each field. readComms and writeComms move all fourteen fields over a stream through
 * DataFormatter in one fixed order, so the two must change together. copyTo fills an entry the
 * caller supplies, which suits the output-parameter style of MbsManager. equals compares every
 * field, while hashCode uses only three of them.
 */
package com.zalnoren.mbsa.runtimecontroller;

import com.zalnoren.mbsa.utils.DataFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * RuntimeEntry represents a single entry for runtime.
 */
public class RuntimeEntry
{
  /**
   * Target type, version and mode are the only fields hashCode mixes, so any change to how equals
   * treats them must keep hashCode consistent.
   */
  protected String fTargetType;
  /**
   * In equals a null version matches only another null, never an empty or other string.
   */
  protected String fVersion;     // set this to null if not needed
  protected String fProperties;  // properties
  protected String fMode;
  protected String fExecutable;
  protected String fArguments;
  protected String fWorkingDir;
  protected String fEnvironment;
  /**
   * Defaults to false and is serialized ninth, as the first boolean, between fEnvironment and
   * fKillExecutable.
   */
  protected boolean fMultiple;

  // Kill command related parameters:
  protected String fKillExecutable;
  protected String fKillArguments;
  protected String fKillWorkingDir;
  protected String fKillEnvironment;

  // reset the "autostart" property for this target
  protected boolean fResetAutostart;

  public String getTargetType()
  {
    return fTargetType;
  }

  public String getVersion()
  {
    return fVersion;
  }

  public String getProperties()
  {
    return fProperties;
  }

  public String getMode()
  {
    return fMode;
  }

  public String getExecutable()
  {
    return fExecutable;
  }

  public String getArguments()
  {
    return fArguments;
  }

  public String getWorkingDir()
  {
    return fWorkingDir;
  }

  public String getEnvironment()
  {
    return fEnvironment;
  }

  public boolean getMultiple()
  {
    return fMultiple;
  }

  public String getKillExecutable()
  {
    return fKillExecutable;
  }

  public String getKillArguments()
  {
    return fKillArguments;
  }

  public String getKillWorkingDir()
  {
    return fKillWorkingDir;
  }

  public String getKillEnvironment()
  {
    return fKillEnvironment;
  }

  public boolean getResetAutostart()
  {
    return fResetAutostart;
  }

  // not to duplicate @see to each one
  // @see getTargetType
  public void setTargetType(String iTargetType)
  {
    fTargetType = iTargetType;
  }

  // @see getVersion()
  public void setVersion(String iVersion)
  {
    fVersion = iVersion;
  }

  // @see getProperties
  public void setProperties(String iProperties)
  {
    fProperties = iProperties;
  }

  // @see getMode
  public void setMode(String iMode)
  {
    fMode = iMode;
  }

  // @see getExecutable()
  public void setExecutable(String iExecutable)
  {
    fExecutable = iExecutable;
  }

  // @see getArguments
  public void setArguments(String iArguments)
  {
    fArguments = iArguments;
  }

  // @see getWorkingDir
  public void setWorkingDir(String iWorkingDir)
  {
    fWorkingDir = iWorkingDir;
  }

  // @see getEnvironment
  public void setEnvironment(String iEnvironment)
  {
    fEnvironment = iEnvironment;
  }

  // @see getMultiple
  public void setMultiple(boolean iMultiple)
  {
    fMultiple = iMultiple;
  }

  // @see getKillExecutable
  public void setKillExecutable(String iKillExecutable)
  {
    fKillExecutable = iKillExecutable;
  }

  // @see getKillArguments
  public void setKillArguments(String iKillArguments)
  {
    fKillArguments = iKillArguments;
  }

  // @see getKillWorkingDir
  public void setKillWorkingDir(String iKillWorkingDir)
  {
    fKillWorkingDir = iKillWorkingDir;
  }
  // @see getKillEnvironment
  public void setKillEnvironment(String iKillEnvironment)
  {
    fKillEnvironment = iKillEnvironment;
  }

  // @see getResetAutostart
  public void setResetAutostart(boolean iResetAutostart)
  {
    fResetAutostart = iResetAutostart;
  }

  /**
   * Builds a new entry by reading the fourteen values in the same order writeComms writes them:
   * eight strings, a boolean, four strings, a boolean. An IOException from DataFormatter
   * propagates mid-read and the half-filled entry is dropped, so the caller never gets a partial
   * object.
   */
  public static RuntimeEntry readComms(InputStream is) throws IOException
  {
    RuntimeEntry runtimeEntry = new RuntimeEntry();
    runtimeEntry.fTargetType = DataFormatter.readString(is);
    runtimeEntry.fVersion = DataFormatter.readString(is);
    runtimeEntry.fProperties = DataFormatter.readString(is);
    runtimeEntry.fMode = DataFormatter.readString(is);
    runtimeEntry.fExecutable = DataFormatter.readString(is);
    runtimeEntry.fArguments = DataFormatter.readString(is);
    runtimeEntry.fWorkingDir = DataFormatter.readString(is);
    runtimeEntry.fEnvironment = DataFormatter.readString(is);
    // The boolean sits ninth; reordering any read here without the matching write shifts every
    // later field onto the wrong value.
    runtimeEntry.fMultiple = DataFormatter.readBoolean(is);
    runtimeEntry.fKillExecutable = DataFormatter.readString(is);
    runtimeEntry.fKillArguments = DataFormatter.readString(is);
    runtimeEntry.fKillWorkingDir = DataFormatter.readString(is);
    runtimeEntry.fKillEnvironment = DataFormatter.readString(is);
    runtimeEntry.fResetAutostart = DataFormatter.readBoolean(is);
    return runtimeEntry;
  }

  /**
   * A null entry still writes all fourteen values, null for each string and false for each
   * boolean, so a reader using readComms stays aligned and gets back an entry whose strings are
   * whatever DataFormatter reads for a written null.
   */
  public static void writeComms(OutputStream os, RuntimeEntry iRuntimeEntry) throws IOException
  {
    DataFormatter.writeString(os, (iRuntimeEntry != null ? iRuntimeEntry.fTargetType : null));
    DataFormatter.writeString(os, (iRuntimeEntry != null ? iRuntimeEntry.fVersion : null));
    DataFormatter.writeString(os, (iRuntimeEntry != null ? iRuntimeEntry.fProperties : null));
    DataFormatter.writeString(os, (iRuntimeEntry != null ? iRuntimeEntry.fMode : null));
    DataFormatter.writeString(os, (iRuntimeEntry != null ? iRuntimeEntry.fExecutable : null));
    DataFormatter.writeString(os, (iRuntimeEntry != null ? iRuntimeEntry.fArguments : null));
    DataFormatter.writeString(os, (iRuntimeEntry != null ? iRuntimeEntry.fWorkingDir : null));
    DataFormatter.writeString(os, (iRuntimeEntry != null ? iRuntimeEntry.fEnvironment : null));
    DataFormatter.writeBoolean(os, (iRuntimeEntry != null ? iRuntimeEntry.fMultiple : false));
    DataFormatter.writeString(os, (iRuntimeEntry != null ? iRuntimeEntry.fKillExecutable : null));
    DataFormatter.writeString(os, (iRuntimeEntry != null ? iRuntimeEntry.fKillArguments : null));
    DataFormatter.writeString(os, (iRuntimeEntry != null ? iRuntimeEntry.fKillWorkingDir : null));
    DataFormatter.writeString(os, (iRuntimeEntry != null ? iRuntimeEntry.fKillEnvironment : null));
    DataFormatter.writeBoolean(os, (iRuntimeEntry != null ? iRuntimeEntry.fResetAutostart : false));
  }

  /**
   * Copies every field into an existing entry, so a caller can pass in an object to be filled.
   * Strings are shared by reference, which is harmless because they are immutable. A null
   * oRuntimeEntry throws NullPointerException on the first assignment.
   */
  public void copyTo(RuntimeEntry oRuntimeEntry)
  {
    oRuntimeEntry.fTargetType = this.fTargetType;
    oRuntimeEntry.fVersion = this.fVersion;
    oRuntimeEntry.fProperties = this.fProperties;
    oRuntimeEntry.fMode = this.fMode;
    oRuntimeEntry.fExecutable = this.fExecutable;
    oRuntimeEntry.fArguments = this.fArguments;
    oRuntimeEntry.fWorkingDir = this.fWorkingDir;
    oRuntimeEntry.fEnvironment = this.fEnvironment;
    oRuntimeEntry.fMultiple = this.fMultiple;
    oRuntimeEntry.fKillExecutable = this.fKillExecutable;
    oRuntimeEntry.fKillArguments = this.fKillArguments;
    oRuntimeEntry.fKillWorkingDir = this.fKillWorkingDir;
    oRuntimeEntry.fKillEnvironment = this.fKillEnvironment;
    oRuntimeEntry.fResetAutostart = this.fResetAutostart;
  }

  public boolean equals(Object obj)
  {
    // The same object always equals itself, so the field-by-field checks are skipped.
    if (obj == this)
      return true;

    if ((obj != null) && (obj instanceof RuntimeEntry))
    {
      RuntimeEntry entry = (RuntimeEntry) obj;
      boolean ok = true;
      // Each string field uses the same two-step test: reference equality first, which also
      // accepts both being null, then equals when this side is non-null. For example, if this
      // fMode is "run" and the other is null, the first step gives false, then "run".equals(null)
      // is false, so the method returns false.
      ok = entry.fTargetType == this.fTargetType;
      if (!ok)
        ok = (this.fTargetType != null) && (this.fTargetType.equals(entry.fTargetType));
      if (!ok)
        return false;
      ok = entry.fVersion == this.fVersion;
      if (!ok)
        ok = (this.fVersion != null) && (this.fVersion.equals(entry.fVersion));
      if (!ok)
        return false;
      ok = entry.fProperties == this.fProperties;
      if (!ok)
        ok = (this.fProperties != null) && (this.fProperties.equals(entry.fProperties));
      if (!ok)
        return false;
      ok = entry.fMode == this.fMode;
      if (!ok)
        ok = (this.fMode != null) && (this.fMode.equals(entry.fMode));
      if (!ok)
        return false;
      ok = entry.fExecutable == this.fExecutable;
      if (!ok)
        ok = (this.fExecutable != null) && (this.fExecutable.equals(entry.fExecutable));
      if (!ok)
        return false;
      ok = entry.fArguments == this.fArguments;
      if (!ok)
        ok = (this.fArguments != null) && (this.fArguments.equals(entry.fArguments));
      if (!ok)
        return false;
      ok = entry.fWorkingDir == this.fWorkingDir;
      if (!ok)
        ok = (this.fWorkingDir != null) && (this.fWorkingDir.equals(entry.fWorkingDir));
      if (!ok)
        return false;
      ok = entry.fEnvironment == this.fEnvironment;
      if (!ok)
        ok = (this.fEnvironment != null) && (this.fEnvironment.equals(entry.fEnvironment));
      if (!ok)
        return false;
      // Primitive booleans are compared directly with ==, with no null case.
      ok = entry.fMultiple == this.fMultiple;
      if (!ok)
        return false;
      ok = entry.fKillExecutable == this.fKillExecutable;
      if (!ok)
        ok = (this.fKillExecutable != null) && (this.fKillExecutable.equals(entry.fKillExecutable));
      if (!ok)
        return false;
      ok = entry.fKillArguments == this.fKillArguments;
      if (!ok)
        ok = (this.fKillArguments != null) && (this.fKillArguments.equals(entry.fKillArguments));
      if (!ok)
        return false;
      ok = entry.fKillWorkingDir == this.fKillWorkingDir;
      if (!ok)
        ok = (this.fKillWorkingDir != null) && (this.fKillWorkingDir.equals(entry.fKillWorkingDir));
      if (!ok)
        return false;
      ok = entry.fKillEnvironment == this.fKillEnvironment;
      if (!ok)
        ok = (this.fKillEnvironment != null) && (this.fKillEnvironment.equals(entry.fKillEnvironment));
      if (!ok)
        return false;
      ok = entry.fResetAutostart == this.fResetAutostart;
      if (!ok)
        return false;
      // Reached only when every field matched, so ok is true here.
      return ok;
    }
    // Null, or any object that is not a RuntimeEntry, is unequal.
    return false;
  }

  /**
   * Hashes the target type, version and mode, so that equal entries hash alike.
   */
  public int hashCode()
  {
    // 961 is 31 * 31, so the result is typeHash*961 + versionHash*31 + modeHash, wrapping silently
    // on int overflow. With type and version null and mode "x", it is 0 + 0 + 120 = 120. Entries
    // that differ only in other fields collide, but because equals requires these three to match,
    // equal entries still hash alike.
    return ((fTargetType == null) ? 0 : fTargetType.hashCode()) * 961
        + ((fVersion == null) ? 0 : fVersion.hashCode()) * 31
        + ((fMode == null) ? 0 : fMode.hashCode());
  }

  public String toString()
  {
    // super.toString() is Object's form: the class name, '@' and the hex of hashCode(), which here
    // is the three-field hash above. One bracketed line per field follows, and null strings print
    // as null.
    return new StringBuffer()
        .append(super.toString())
        .append("\n  [fTargetType: ")
        .append(fTargetType)
        .append("]\n  [fVersion: ")
        .append(fVersion)
        .append("]")

        .append("\n  [fProperties: ")
        .append(fProperties)
        .append("]")

        .append("\n  [fMode: ")
        .append(fMode)
        .append("]\n  [fExecutable: ")
        .append(fExecutable)
        .append("]\n  [fArguments: ")
        .append(fArguments)
        .append("]\n  [fWorkingDir: ")
        .append(fWorkingDir)
        .append("]\n  [fEnvironment: ")
        .append(fEnvironment)
        .append("]\n  [fMultiple: ")
        .append(fMultiple)
        .append("]\n  [fKillExecutable: ")
        .append(fKillExecutable)
        .append("]\n  [fKillArguments: ")
        .append(fKillArguments)
        .append("]\n  [fKillWorkingDir: ")
        .append(fKillWorkingDir)
        .append("]\n  [fKillEnvironment: ")
        .append(fKillEnvironment)
        .append("]\n  [fResetAutostart: ")
        .append(fResetAutostart)
        .append("]")

        .toString();
  }
}
