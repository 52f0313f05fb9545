/*
 * Status codes ReflowSearcher records for the last search step.
 */
package com.galvovex.apabikit.view.reflow.highlight;

public enum ReflowSearchStatus
{
  NOTREADYFORSEARCH, NORESULT, UNEXPECTEDVALUE, SEARCHOVER, 
  INCONSISTANTDATASTATUS, OTHERS, FOUND;

  private ReflowSearchStatus()
  {
  }
}
