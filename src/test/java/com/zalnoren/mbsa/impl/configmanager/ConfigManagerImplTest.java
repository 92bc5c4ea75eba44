/*
 * Tests the ConfigManager client against the agent. Keys and attributes live in two layers: a set
 * layer that overrides, and a stored layer that survives restarting the agent on the same folder.
 * It checks get after set and remove, the listing of IDs, keys and attributes, and error codes for
 * an unbound client, a blank ID and unknown IDs.
 */
package com.zalnoren.mbsa.impl.configmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.configmanager.ConfigManager;
import com.zalnoren.mbsa.impl.AgentTestBase;
import com.zalnoren.mbsa.stubs.AgentStub;

import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class ConfigManagerImplTest extends AgentTestBase {

  @Test
  public void setsStoresListsAndRemovesKeysAndAttributes() throws Exception {
    ConfigManager cm = (ConfigManager) client(ConfigManager.ID_ICONFIGMANAGER);
    String[] value = new String[1];
    Vector list = new Vector();

    assertEquals(0, cm.storeKey("test.a", "k1", "stored1"));
    // The set value shadows the stored one; removing it makes getKey fall back to stored1.
    assertEquals(0, cm.setKey("test.a", "k1", "set1"));
    assertEquals(0, cm.getKey("test.a", "k1", value));
    assertEquals("set1", value[0]);
    assertEquals(0, cm.removeSetKey("test.a", "k1"));
    assertEquals(0, cm.getKey("test.a", "k1", value));
    assertEquals("stored1", value[0]);

    assertEquals(0, cm.setKey("test.b", "k2", "v2"));
    assertEquals(0, cm.setAttribute("test.b", "k2", "at", "x"));
    assertEquals(0, cm.storeAttribute("test.b", "k2", "st", "y"));
    assertEquals(0, cm.getAttribute("test.b", "k2", "st", value));
    assertEquals("y", value[0]);
    assertEquals(0, cm.listAttributes("test.b", "k2", list));
    // Sorted first so attribute order is not relied on; attributes from both layers appear.
    assertEquals(Arrays.asList("at", "st"), sorted(list));
    assertEquals(0, cm.listKeys("test.b", list));
    assertEquals(Arrays.asList("k2"), list);
    assertEquals(0, cm.listIDs(list));
    assertTrue(list.containsAll(Arrays.asList("test.a", "test.b")));

    assertEquals(0, cm.removeSetAttribute("test.b", "k2", "at"));
    assertEquals(0, cm.removeStoredAttribute("test.b", "k2", "st"));
    assertEquals(-504, cm.getAttribute("test.b", "k2", "st", value));
    // Setting a key to null removes it, after which getKey gives -504.
    assertEquals(0, cm.setKey("test.b", "k2", null));
    assertEquals(-504, cm.getKey("test.b", "k2", value));

    // the stored layer outlives the agent, the set layer doesn't
    assertEquals(0, cm.setKey("test.a", "k3", "set3"));
    agent.dispose();
    // A new AgentStub on the same core and folder; cm still points at the agent target and keeps
    // working.
    agent = new AgentStub(core, Comms.ID_ICOMMS, folder);
    assertEquals(0, cm.getKey("test.a", "k1", value));
    assertEquals("stored1", value[0]);
    assertEquals(-504, cm.getKey("test.a", "k3", value));
    assertEquals(0, cm.removeStoredKey("test.a", "k1"));
    assertEquals(-504, cm.getKey("test.a", "k1", value));
    cm.dispose();
  }

  /**
   * Returns a sorted copy; the elements must be mutually Comparable, strings here.
   */
  static Vector sorted(Vector iList) {
    Object[] arr = iList.toArray();
    Arrays.sort(arr);
    return new Vector(Arrays.asList(arr));
  }

  @Test
  public void errorPaths() throws Exception {
    ConfigManager unset = (ConfigManager) core.getInstance(ConfigManager.ID_ICONFIGMANAGER);
    // A client never given a Comms gets -509.
    assertEquals(-509, unset.getKey("test.a", "k1", new String[1]));
    ConfigManager cm = (ConfigManager) client(ConfigManager.ID_ICONFIGMANAGER);
    assertEquals(-502, cm.getKey("", "k1", new String[1]));
    assertEquals(-504, cm.getKey("test.none", "k1", new String[1]));
    assertEquals(-504, cm.listKeys("test.none", new Vector()));
    assertEquals(-504, cm.removeStoredKey("test.none", "k1"));
    cm.dispose();
  }
}
