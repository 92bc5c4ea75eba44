package com.zalnoren.mbsa.targetmanager;

import com.zalnoren.mbsa.core.Base;

/**
 * Callback interface used to supply the respective implementation of the
 * function next.
 */
public interface TargetIterator extends Base
{
  /**
   * Passes the supplied implementation the information filled in a TargetInfo
   * entity.
   * 
   * @param targetInfo TargetInfo to fill.
   * 
   * @return Iteration result.
   */
  int next(TargetInfo targetInfo);
}
