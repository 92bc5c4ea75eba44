/*
 * Stand-in for the agent's modules on the target, which this project is a client of and which
 * can't be had: the configuration module (ConfigManager.ID_MODULE_ICONFIGMANAGER), the file access
 * module (FileAccess.ID_MODULE_IFILEACCESS) and the runtime lifecycle module
 * (MbsManager.ID_COMMS_MBSMANAGER_LIFECYCLE). A caller starts it in-process with the Core, the ID
 * of the Comms to use and a folder of its own; each module binds on a Comms of its own and answers
 * each request with complete, the status in the answer's message int.
 */
package com.zalnoren.mbsa.stubs;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.comms.CommsListener;
import com.zalnoren.mbsa.comms.CommsMessage;
import com.zalnoren.mbsa.configmanager.ConfigManager;
import com.zalnoren.mbsa.core.Core;
import com.zalnoren.mbsa.fileaccess.FileAccess;
import com.zalnoren.mbsa.impl.core.MbsaVersion;
import com.zalnoren.mbsa.mbsmanager.MbsManager;
import com.zalnoren.mbsa.runtimecontroller.RuntimeEntry;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.utils.DataFormatter;
import com.zalnoren.mbsa.utils.Errors;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class AgentStub {

  protected Vector fComms = new Vector();

  public AgentStub(Core iCore, String iCommsID, File iFolder) throws Exception {
    bind(iCore, iCommsID, new ConfigModule(iFolder));
    bind(iCore, iCommsID, new FileAccessModule());
    bind(iCore, iCommsID, new LifecycleModule());
  }

  void bind(Core iCore, String iCommsID, Module iModule) throws Exception {
    Comms comms = (Comms) iCore.getInstance(iCommsID);
    fComms.addElement(comms);
    iModule.fComms = comms;
    int res = comms.bind(iModule.fModuleID, iModule);
    if (res != 0) {
      throw new Exception("Failed to bind " + iModule.fModuleID + " err: " + res);
    }
  }

  public void dispose() {
    for (int i = 0; i < fComms.size(); i++) {
      ((Comms) fComms.elementAt(i)).dispose();
    }
    fComms.removeAllElements();
  }

  /** A module: reads the action's payload, runs it and completes the request with its status. */
  abstract static class Module implements CommsListener, Errors {
    Comms fComms;
    String fModuleID;

    Module(String iModuleID) {
      fModuleID = iModuleID;
    }

    public void process(TargetID iFrom, CommsMessage iMessage, int iResponseID) {
      byte[] data = iMessage.getDataBuffer();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int res;
      try {
        res = action(iMessage.getMessageInt(), new ByteArrayInputStream(data == null ? new byte[0] : data), out);
      } catch (IOException e) {
        // the payload doesn't parse
        res = ERR_INVALID_ARG;
        out.reset();
      }
      fComms.complete(iResponseID, new CommsMessage(fModuleID, res, out.toByteArray(), null));
    }

    static String[] array(Vector iNames) {
      String[] arr = new String[iNames.size()];
      iNames.copyInto(arr);
      return arr;
    }

    /** @return the status; an unknown action answers ERR_INVALID_ARG. */
    abstract int action(int iAction, InputStream iIn, OutputStream oOut) throws IOException;
  }

  /**
   * Configuration: per ID a stored layer, kept in ID.properties in the folder, and a set layer in
   * memory over it. A key is kept as "K" + key, an attribute as "A" + key + NUL + attribute.
   */
  static class ConfigModule extends Module {
    static final String ATTRIBUTE_SEPARATOR = "\u0000";
    static final String SUFFIX = ".properties";
    File fFolder;
    Hashtable fSet = new Hashtable();
    Hashtable fStored = new Hashtable();

    ConfigModule(File iFolder) throws IOException {
      super(ConfigManager.ID_MODULE_ICONFIGMANAGER);
      fFolder = iFolder;
      String[] files = iFolder.list();
      for (int i = 0; files != null && i < files.length; i++) {
        if (files[i].endsWith(SUFFIX)) {
          FileInputStream in = new FileInputStream(new File(iFolder, files[i]));
          try {
            layer(fStored, files[i].substring(0, files[i].length() - SUFFIX.length())).load(in);
          } finally {
            in.close();
          }
        }
      }
    }

    static Properties layer(Hashtable iLayers, String iID) {
      Properties p = (Properties) iLayers.get(iID);
      if (p == null) {
        p = new Properties();
        iLayers.put(iID, p);
      }
      return p;
    }

    /** The names after iPrefix of the entries of both layers of an ID. */
    Vector names(String iID, String iPrefix) {
      Vector names = new Vector();
      Properties[] layers = {layer(fSet, iID), layer(fStored, iID)};
      for (int l = 0; l < layers.length; l++) {
        for (Enumeration e = layers[l].propertyNames(); e.hasMoreElements();) {
          String name = (String) e.nextElement();
          if (name.startsWith(iPrefix) && !names.contains(name.substring(iPrefix.length()))) {
            names.addElement(name.substring(iPrefix.length()));
          }
        }
      }
      return names;
    }

    String get(String iID, String iName) {
      String value = layer(fSet, iID).getProperty(iName);
      return (value != null) ? value : layer(fStored, iID).getProperty(iName);
    }

    synchronized int action(int iAction, InputStream iIn, OutputStream oOut) throws IOException {
      if (iAction == ConfigManager.ACTION_CM_LIST_IDS) {
        Vector ids = new Vector();
        Hashtable[] layers = {fSet, fStored};
        for (int l = 0; l < layers.length; l++) {
          for (Enumeration e = layers[l].keys(); e.hasMoreElements();) {
            String id = (String) e.nextElement();
            if (!ids.contains(id) && !names(id, "K").isEmpty()) {
              ids.addElement(id);
            }
          }
        }
        DataFormatter.writeStringArray(oOut, array(ids));
        return 0;
      }
      String id = DataFormatter.readString(iIn);
      if (iAction == ConfigManager.ACTION_CM_LIST_KEYS) {
        Vector keys = names(id, "K");
        if (keys.isEmpty()) {
          return ERR_NOT_FOUND;
        }
        DataFormatter.writeStringArray(oOut, array(keys));
        return 0;
      }
      String key = DataFormatter.readString(iIn);
      if (iAction == ConfigManager.ACTION_CM_LIST_ATTRIBUTES) {
        Vector attributes = names(id, "A" + key + ATTRIBUTE_SEPARATOR);
        if (attributes.isEmpty() && get(id, "K" + key) == null) {
          return ERR_NOT_FOUND;
        }
        DataFormatter.writeStringArray(oOut, array(attributes));
        return 0;
      }
      if (iAction == ConfigManager.ACTION_CM_GET_KEY || iAction == ConfigManager.ACTION_CM_GET_ATTRIBUTE) {
        String value = (iAction == ConfigManager.ACTION_CM_GET_KEY) ? get(id, "K" + key)
            : get(id, "A" + key + ATTRIBUTE_SEPARATOR + DataFormatter.readString(iIn));
        if (value == null) {
          return ERR_NOT_FOUND;
        }
        DataFormatter.writeString(oOut, value);
        return 0;
      }
      // 1101-1104 set layer, 1201-1204 stored layer: set key, remove key, set attribute, remove attribute
      int op = iAction % 100;
      if ((iAction / 100 != 11 && iAction / 100 != 12) || op < 1 || op > 4) {
        return ERR_INVALID_ARG;
      }
      boolean stored = (iAction / 100 == 12);
      String name = (op <= 2) ? "K" + key : "A" + key + ATTRIBUTE_SEPARATOR + DataFormatter.readString(iIn);
      Properties layer = layer(stored ? fStored : fSet, id);
      if (op % 2 == 0) {
        if (layer.remove(name) == null) {
          return ERR_NOT_FOUND;
        }
      } else {
        String value = DataFormatter.readString(iIn);
        if (value.length() == 0) {
          layer.remove(name);
        } else {
          layer.setProperty(name, value);
        }
      }
      return stored ? save(id, layer) : 0;
    }

    int save(String iID, Properties iLayer) {
      try {
        FileOutputStream out = new FileOutputStream(new File(fFolder, iID + SUFFIX));
        try {
          iLayer.store(out, null);
        } finally {
          out.close();
        }
      } catch (IOException e) {
        return ERR_WRITE_FAILED;
      }
      return 0;
    }
  }

  /** File access on this machine's file system, with the paths as sent. */
  static class FileAccessModule extends Module {
    Hashtable fTransfers = new Hashtable();
    int fNextTransferID = 1;

    FileAccessModule() {
      super(FileAccess.ID_MODULE_IFILEACCESS);
    }

    int action(int iAction, InputStream iIn, OutputStream oOut) throws IOException {
      if (iAction >= FileAccess.ACTION_GET_NEXT_FILE_DATA && iAction <= FileAccess.ACTION_CLOSE_FILE_TRANSFER) {
        Integer transferID = new Integer(DataFormatter.readInt(iIn));
        Object stream = fTransfers.get(transferID);
        if (iAction == FileAccess.ACTION_GET_NEXT_FILE_DATA) {
          byte[] buff = new byte[DataFormatter.readInt(iIn)];
          if (!(stream instanceof InputStream)) {
            return ERR_FILE_NOT_OPEN;
          }
          int size = ((InputStream) stream).read(buff);
          if (size < 0) {
            return ERR_NO_MORE_FOUND;
          }
          DataFormatter.writeByteArray(oOut, buff, 0, size);
        } else if (iAction == FileAccess.ACTION_SET_NEXT_FILE_DATA) {
          byte[] buff = DataFormatter.readByteArray(iIn);
          if (!(stream instanceof OutputStream)) {
            return ERR_FILE_NOT_OPEN;
          }
          ((OutputStream) stream).write(buff);
        } else {
          if (fTransfers.remove(transferID) == null) {
            return ERR_FILE_NOT_OPEN;
          }
          if (stream instanceof InputStream) {
            ((InputStream) stream).close();
          } else {
            ((OutputStream) stream).close();
          }
        }
        return 0;
      }
      File file = new File(DataFormatter.readString(iIn));
      switch (iAction) {
        case FileAccess.ACTION_START_FILE_TRANSFER:
          int mode = DataFormatter.readInt(iIn);
          Object stream;
          if (mode == FileAccess.FILE_ACCESS_MODE_READ && !file.isFile()) {
            return ERR_FILE_NOT_FOUND;
          }
          try {
            stream = (mode == FileAccess.FILE_ACCESS_MODE_READ) ? (Object) new FileInputStream(file) : new FileOutputStream(file);
          } catch (IOException e) {
            return ERR_OPENFILE_FAILED;
          }
          int transferID;
          synchronized (this) {
            transferID = fNextTransferID++;
          }
          fTransfers.put(new Integer(transferID), stream);
          DataFormatter.writeInt(oOut, transferID);
          return 0;
        case FileAccess.ACTION_GET_FILE_SIZE:
          if (!file.isFile()) {
            return ERR_FILE_NOT_FOUND;
          }
          DataFormatter.writeLong(oOut, file.length());
          return 0;
        case FileAccess.ACTION_IS_EXISTS:
          DataFormatter.writeBoolean(oOut, file.exists() && file.canRead());
          return 0;
        case FileAccess.ACTION_IS_FILE:
          DataFormatter.writeBoolean(oOut, file.isFile());
          return 0;
        case FileAccess.ACTION_LIST_DIR:
          String[] names = file.isDirectory() ? file.list() : null;
          if (names == null) {
            return ERR_PATH_NOT_FOUND;
          }
          DataFormatter.writeStringArray(oOut, names);
          return 0;
        case FileAccess.ACTION_MAKE_DIR:
          if (file.exists()) {
            return ERR_DIR_ALREADY_EXIST;
          }
          return file.mkdir() ? 0 : ERR_DIR_NOT_CREATED;
        case FileAccess.ACTION_DELETE_FILE:
          if (!file.isFile()) {
            return ERR_FILE_NOT_FOUND;
          }
          return file.delete() ? 0 : ERR_DELETE_FILE_FAILED;
        case FileAccess.ACTION_DELETE_DIR:
          if (!file.isDirectory()) {
            return ERR_PATH_NOT_FOUND;
          }
          return file.delete() ? 0 : ERR_DELETE_DIR_FAILED;
        default:
          return ERR_INVALID_ARG;
      }
    }
  }

  /**
   * Runtime lifecycle: RuntimeEntry objects kept by target type and version (the mode that
   * MbsManagerImpl sends); a started runtime is a real process of the entry's executable.
   */
  static class LifecycleModule extends Module {
    Vector fEntries = new Vector();
    RuntimeEntry fDefault;
    RuntimeEntry fRunning;
    Process fProcess;

    LifecycleModule() {
      super(MbsManager.ID_COMMS_MBSMANAGER_LIFECYCLE);
    }

    RuntimeEntry find(String iTargetType, String iVersion) {
      for (int i = 0; i < fEntries.size(); i++) {
        RuntimeEntry e = (RuntimeEntry) fEntries.elementAt(i);
        if (e.getTargetType().equals(iTargetType) && e.getVersion().equals(iVersion)) {
          return e;
        }
      }
      return null;
    }

    boolean running() {
      return fProcess != null && fProcess.isAlive();
    }

    int start(RuntimeEntry iEntry, OutputStream oOut) throws IOException {
      if (iEntry == null) {
        return ERR_NOT_FOUND;
      }
      if (running()) {
        return MbsManager.ERR_MBSMANAGER_RUNTIME_ALREADY_STARTED;
      }
      Vector command = new Vector();
      command.addElement(iEntry.getExecutable());
      String[] args = iEntry.getArguments().trim().split("\\s+");
      for (int i = 0; i < args.length; i++) {
        if (args[i].length() > 0) {
          command.addElement(args[i]);
        }
      }
      ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
      if (iEntry.getWorkingDir().length() > 0) {
        builder.directory(new File(iEntry.getWorkingDir()));
      }
      try {
        fProcess = builder.start();
      } catch (IOException e) {
        return MbsManager.ERR_MBSMANAGER_RUNTIME_START_FAILED;
      }
      fRunning = iEntry;
      TargetID.writeComms(oOut, new TargetID(iEntry.getTargetType(), 1));
      return 0;
    }

    synchronized int action(int iAction, InputStream iIn, OutputStream oOut) throws IOException {
      RuntimeEntry entry;
      switch (iAction) {
        case MbsManager.ACTION_LIFECYCLE_ADD_RUNTIME:
          entry = RuntimeEntry.readComms(iIn);
          fEntries.removeElement(find(entry.getTargetType(), entry.getVersion()));
          fEntries.addElement(entry);
          return 0;
        case MbsManager.ACTION_LIFECYCLE_REMOVE_RUNTIME:
          entry = find(DataFormatter.readString(iIn), DataFormatter.readString(iIn));
          if (entry == null) {
            return ERR_NOT_FOUND;
          }
          fEntries.removeElement(entry);
          fDefault = (fDefault == entry) ? null : fDefault;
          return 0;
        case MbsManager.ACTION_LIFECYCLE_REMOVE_ALL_RUNTIMES:
          fEntries.removeAllElements();
          fDefault = null;
          return 0;
        case MbsManager.ACTION_LIFECYCLE_GET_RUNTIME_TARGETS:
        case MbsManager.ACTION_LIFECYCLE_GET_RUNTIME_MODES:
          String type = (iAction == MbsManager.ACTION_LIFECYCLE_GET_RUNTIME_MODES) ? DataFormatter.readString(iIn) : null;
          Vector names = new Vector();
          for (int i = 0; i < fEntries.size(); i++) {
            RuntimeEntry e = (RuntimeEntry) fEntries.elementAt(i);
            String name = (type == null) ? e.getTargetType() : e.getVersion();
            if ((type == null || type.equals(e.getTargetType())) && !names.contains(name)) {
              names.addElement(name);
            }
          }
          if (type != null && names.isEmpty()) {
            return ERR_NOT_FOUND;
          }
          DataFormatter.writeStringArray(oOut, array(names));
          return 0;
        case MbsManager.ACTION_LIFECYCLE_GET_RUNTIME_INFO:
        case MbsManager.ACTION_LIFECYCLE_SET_DEFAULT_RUNTIME:
          entry = find(DataFormatter.readString(iIn), DataFormatter.readString(iIn));
          if (entry == null) {
            return ERR_NOT_FOUND;
          }
          if (iAction == MbsManager.ACTION_LIFECYCLE_SET_DEFAULT_RUNTIME) {
            fDefault = entry;
          } else {
            RuntimeEntry.writeComms(oOut, entry);
          }
          return 0;
        case MbsManager.ACTION_LIFECYCLE_GET_DEFAULT_RUNTIME:
          if (fDefault == null) {
            return MbsManager.ERR_MBSMANAGER_NO_DEFAULT_RUNTIME;
          }
          DataFormatter.writeString(oOut, fDefault.getTargetType());
          DataFormatter.writeString(oOut, fDefault.getVersion());
          return 0;
        case MbsManager.ACTION_LIFECYCLE_RUNTIME_START:
          return start(find(DataFormatter.readString(iIn), DataFormatter.readString(iIn)), oOut);
        case MbsManager.ACTION_LIFECYCLE_RUNTIME_START_DEFAULT:
          return (fDefault == null) ? MbsManager.ERR_MBSMANAGER_NO_DEFAULT_RUNTIME : start(fDefault, oOut);
        case MbsManager.ACTION_LIFECYCLE_RUNTIME_STOP:
        case MbsManager.ACTION_LIFECYCLE_IS_RUNNING_RUNTIME:
          if (!running()) {
            return MbsManager.ERR_MBSMANAGER_RUNTIME_NOT_STARTED;
          }
          if (iAction == MbsManager.ACTION_LIFECYCLE_RUNTIME_STOP) {
            fProcess.destroy();
            fProcess = null;
          } else {
            TargetID.writeComms(oOut, new TargetID(fRunning.getTargetType(), 1));
            DataFormatter.writeString(oOut, fRunning.getVersion());
          }
          return 0;
        case MbsManager.ACTION_LIFECYCLE_GET_CORE_VERSION:
          DataFormatter.writeString(oOut, MbsaVersion.VERSION);
          return 0;
        default:
          return ERR_INVALID_ARG;
      }
    }
  }
}
