package com.zalnoren.mbsa.targetmanager;

import com.zalnoren.mbsa.core.Base;
import com.zalnoren.mbsa.transport.Address;

/**
 * Interface of the Target Manager module.
 */
public interface TargetManager
  extends Base
{
  /**
   * Interface identification.
   */
  public static final String ID_ITARGETMANAGER_COMMS = "com.zalnoren.mbsa.targetmanager.comms";

  /**
   * The TargetManager module identifier.
   */
  public static final String ID_MODULE_ITARGETMANAGER = "com.zalnoren.mbsa.targetmanager";

  /**
   * Constants that identify available actions in TargetManager.
   */
  public static final int ACTION_TM_REGISTER = 6001;

  /**
   * The action codes run consecutively from 6001 to 6007. Each one must stay unique, so that one
   * action is never taken for another.
   */
  public static final int ACTION_TM_UNREGISTER = 6002;

  public static final int ACTION_TM_FIND_TARGET_TYPE = 6003;

  public static final int ACTION_TM_FIND_TARGET_ID = 6004;

  /**
   * The list and next-target codes are separate actions. listTargets itself hands back a
   * TargetIterator rather than a single target.
   */
  public static final int ACTION_TM_LIST_TARGETS = 6005;

  public static final int ACTION_TM_NEXT_TARGET = 6006;

  public static final int ACTION_TM_FREE_ID = 6007;

  /**
   * Registers a new Target with the Target Manager.
   * 
   * @param targetType The type of new Target.
   *        
   * @param targetAddress Transport address.
   *
   * @param targetInfo [in,out as supplied] Receives the TargetInfo of the newly
   *                   registered Target
   *
   * @return Interface data exchange operation result.
   */
  int registerTarget(String targetType, Address targetAddress, TargetInfo targetInfo);

  /**
   * Unregisters a Target from the Target Manager.
   *
   * @param targetInfo TargetInfo structure with all fields filled.
   *
   * @return Interface data exchange operation result
   */
  int unregisterTarget(TargetInfo targetInfo);

  /**
   * Searches for Targets with a given target type.
   *
   * @param targetType Target type to look for
   *
   * @param targetIter [in,out as supplied] TargetIterator for the matching Targets
   *
   * @return Search result
   */
  int findTarget(String targetType, TargetIterator[] targetIter);

  /**
   * Looks for a Target with given (TargetType,instanceNumber) pair and fills
   * targetInfo.
   *
   * @param targetID   TargetID to search for
   *
   * @param targetInfo [in,out as supplied] TargetInfo to fill
   *
   * @return Search result
   */
  int findTarget(TargetID targetID, TargetInfo targetInfo);

  /**
   * Lists all registered Targets one by one.
   *
   * @param targetIter [in,out as supplied] TargetIterator for all registered Targets
   *
   * @return Listing result
   */
  int listTargets(TargetIterator[] targetIter);

  /**
   * Sets address of the Core node.
   *
   * @param nodeAddress Core node address
   *
   * @return Interface data exchange operation result
   */
  int setRemoteCoreAddress(Address nodeAddress);

  /**
   * Gets address of the Core node.
   *
   * @param nodeAddress [in,out as supplied] Returns Core node address
   *
   * @return Interface data exchange operation result
   */
  int getRemoteCoreAddress(Address nodeAddress);
}
