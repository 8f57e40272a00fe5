/*
 * ArrayList of business objects that also remembers one selected position, with -1 meaning no
 * selection. The overridden insert and remove methods first let ArrayList do the work and then
 * shift or clear selectionIndex so it keeps pointing at the same element. removeAll and retainAll
 * also handle duplicates that are equal under the BOs' equals. Appending overloads are left to
 * ArrayList because they cannot move the selected element. Selection can be set by index or by id,
 * and getSelectedBO falls back to the first element when nothing is selected.
 */
package com.sap.maf.ext;

import android.util.Log;

import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.ext.api.MAFGenericBOList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The implementation of <code>MAFGenericBOList</code> interface based on <code>ArrayList</code>.
 */
public class MAFDefaultBOList extends ArrayList<MAFGenericBO> implements MAFGenericBOList {

  private static final long serialVersionUID = 5827853167819232471L;

  private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultBOList";

  /* Index in the list of the currently selected object */
  private int selectionIndex = -1;
  
  /**
   * Default constructor. Creates an empty list.
   */
  public MAFDefaultBOList() {
    super();
  }

  /**
   * Creates a list with one BO.
   * @param genericBO the BO the new list contains
   */
  public MAFDefaultBOList(MAFGenericBO genericBO) {
    // add(E) appends, so the new list starts with no selection.
    add(genericBO);
  }

  /**
   * Creates a list with existing BOs from the specified list.
   * @param genericBOList list of BOs, used as initial values of the new list
   */
  public MAFDefaultBOList(List<MAFGenericBO> genericBOList) {
    // Copies the given list's elements; the new list starts with no selection.
    super(genericBOList);
  }
  
  @Override
  public void add(int index, MAFGenericBO object) {
    int sizeBefore = size();
    super.add(index, object);
    // Inserting at or before the selection moves the selected element right, e.g. selection 2 with
    // an insert at 1 becomes 3.
    if(size()>sizeBefore && index<=selectionIndex){
      selectionIndex++;
    }
  }
  
  @Override
  public boolean addAll(int index, Collection<? extends MAFGenericBO> collection) {
    int sizeBefore = size();
    boolean retValue = super.addAll(index, collection);
    int sizeAfter = size();
    // Shifts by the number of inserted elements, e.g. selection 3 with two elements inserted at 0
    // becomes 5.
    if(retValue && sizeAfter>sizeBefore && index<=selectionIndex){
      selectionIndex += collection.size();
    }
    return retValue;
  }
  
  @Override
  public void clear() {
    super.clear();
    selectionIndex = -1;
  }
  
  @Override
  public MAFGenericBO remove(int index) {
    MAFGenericBO retValue = super.remove(index);
    // Removing the selected element clears the selection, and removing an earlier one moves it
    // left; an invalid index throws inside super.remove before any change.
    if(index==selectionIndex){
      selectionIndex = -1;
    } else if(index<selectionIndex){
      selectionIndex--;
    }
    return retValue;
  }
  
  @Override
  public boolean remove(Object object) {
    // The index is taken before removal because ArrayList removes the first equal element, which
    // is the one indexOf finds; with no match retValue is false and the selection stays.
    int index = this.indexOf(object);
    boolean retValue = super.remove(object);
    if(retValue && index==selectionIndex){
      selectionIndex = -1;
    } else if(retValue && index<selectionIndex){
      selectionIndex--;
    }
    return retValue;
  }
  
  @Override
  public boolean removeAll(Collection<?> collection) {
    // The selected element may have equal duplicates, and indexOf after removal finds only the
    // first, so order records which occurrence (1-based) is selected, e.g. in [A, B, A2] with A
    // equal to A2 and selection 2, order becomes 2.
    MAFGenericBO selectedObject = null;
    if(selectionIndex>=0)
    selectedObject = this.get(selectionIndex);
    int order =1;
    int firstIndex = indexOf(selectedObject);
    if(selectedObject!=null && firstIndex!=selectionIndex){
      int size = size();
      for(int i=firstIndex+1; i<size; i++){
        if(selectedObject.equals(get(i))){
          order++;
          if(selectionIndex==i){
            break;
          }
        }
      }
    }
    // With no selection, or when the collection contains the selected object, the selection is
    // cleared; otherwise the order-th equal element is located again, so removing B from [A, B,
    // A2] turns selection 2 into 1.
    boolean retValue = super.removeAll(collection);
    if(retValue && (selectionIndex<0 || collection.contains(selectedObject))){
      selectionIndex = -1;
    } else if(retValue){
      if(order==1){
        selectionIndex = indexOf(selectedObject);
      }else{
        // Walks the shrunk list, counting equal elements down to the recorded occurrence.
        int i= 0;
        for(MAFGenericBO genericBO : this){
          if(selectedObject.equals(genericBO)){
            if(order==1){
              selectionIndex = i;
              return retValue;
            }else{
              order--;
            }
          }
          i++;
        }
      }
    }
    return retValue;
  }
  
  @Override
  public boolean retainAll(Collection<?> collection) {
    // Uses the same occurrence counting as removeAll, since retainAll also removes elements and
    // can shift the selected one.
    MAFGenericBO selectedObject = null;
    if(selectionIndex>=0)
    selectedObject = get(selectionIndex);
    int order =1;
    int firstIndex = indexOf(selectedObject);
    if(selectedObject!=null && firstIndex!=selectionIndex){
      int size = size();
      for(int i=firstIndex+1; i<size; i++){
        if(selectedObject.equals(get(i))){
          order++;
          if(selectionIndex==i){
            break;
          }
        }
      }
    }
    boolean retValue = super.retainAll(collection);
    // The selection is cleared when the collection lacks the selected object, the mirror of
    // removeAll's test.
    if(retValue && (selectionIndex<0 || !collection.contains(selectedObject))){
      selectionIndex = -1;
    } else if(retValue){
      if(order==1){
        selectionIndex = indexOf(selectedObject);
      }else{
        int i= 0;
        for(MAFGenericBO genericBO : this){
          if(selectedObject.equals(genericBO)){
            if(order==1){
              selectionIndex = i;
              return retValue;
            }else{
              order--;
            }
          }
          i++;
        }
      }
    }
    return retValue;
  }


  /* (non-Javadoc)
   * @see Object#equals(Object)
   */
  public boolean equals(Object object) {
    // Compares position by position with each BO's equals, so lists match when their BOs are equal
    // in the same order; a null element matches only null, and the selection is ignored.
    if (!(object instanceof MAFGenericBOList)) {
      return false;
    }
    MAFGenericBOList feed = (MAFGenericBOList) object;
    int size = size();
    if (size != feed.size()) {
      return false;
    }
    for (int i = 0; i < size; i++) {
      MAFGenericBO selfBO = get(i);
      MAFGenericBO otherBO = feed.get(i);
      if (selfBO == null && otherBO == null) {
        continue;
      }
      if (selfBO == null) {
        return false;
      }
      if (!selfBO.equals(otherBO)) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public int hashCode() {
    // Combines BO id hashes in list order, e.g. a single BO whose id hashes to h gives 31 + h.
    final int prime = 31;
    int result = 1;
    for(MAFGenericBO s : this) {
      result = result * prime + s.getBOId().hashCode();
    }
        
    return result;
  }

  /* (non-Javadoc)
   * @See MAFGenericBOList#getRange(int, int)
   */
  public MAFGenericBOList getRange(int start, int end) {
    // subList is start-inclusive and end-exclusive; its elements are copied into a new list with
    // no selection.
    return new MAFDefaultBOList(this.subList(start, end));
  }
  
  /* (non-Javadoc)
   * @See MAFGenericBOList#getSelectionIndex()
   */
  public int getSelectionIndex() {
    return selectionIndex;
  }

  /* (non-Javadoc)
   * @See MAFGenericBOList#setSelectionIndex(int)
   */
  public void setSelectionIndex(int selectionIndex) {
    MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
    long _lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setSelectionIndex", "selectionIndex");

    try {
      // Stored as given; getSelectedBO later passes it straight to get.
      this.selectionIndex = selectionIndex;
      mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG,
                       "MAFDefaultBOList selection index has been changed");
    } finally {
      mafExtLogger.logExiting(_MAF_LOGGER_TAG, _lId);
    }
  }

  /* (non-Javadoc)
   * @See MAFGenericBOList#setSelection(String)
   */
  public boolean setSelection(String boId) {
    MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
    long _lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setSelection", "boId");

    try {
      int size = size();
      for (int i = 0; i < size; i++) {
        // Selects the first element whose id matches exactly, case included, unlike
        // MAFDefaultBO.equals, which ignores case; if none matches, the previous selection stays.
        if (boId.equals(get(i).getBOId())) {
          selectionIndex = i;
          mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG,
                           "MAFDefaultBOList selection has been changed");
          return true;
        }
      }
      mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG,
                       "MAFDefaultBOList selection has NOT been changed. BO is not found in the list");
      return false;
    } finally {
      mafExtLogger.logExiting(_MAF_LOGGER_TAG, _lId);
    }
  }

  /* (non-Javadoc)
   * @See MAFGenericBOList#getSelectedBO()
   */
  public MAFGenericBO getSelectedBO() {
    if (size() == 0) {
      return null;
    }
    // With no selection the first element is returned, so a non-empty list always yields a BO.
    if(selectionIndex<0){
      return get(0);
    }
    return get(selectionIndex);
  }

  /* (non-Javadoc)
   * @See MAFGenericBOList#getSelectedBOs()
   */
  public MAFGenericBOList getSelectedBOs() {
    MAFGenericBO currentBO = getSelectedBO();
    // Holds the result of getSelectedBO as one element, or is empty when this list is empty.
    return currentBO != null ? new MAFDefaultBOList(currentBO) : new MAFDefaultBOList();
  }
}
