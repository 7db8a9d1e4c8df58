/*
 * Holds one process-wide list of collab works, with no two sharing a work id. Bulk loads append,
 * single inserts go to the front and removals delete the first match. Only the single insert and
 * the single remove adjust the session user's chorus-start counter, so bulk loads leave that
 * counter unchanged.
 */
package com.dalvotix.session;

import com.dalvotix.bean.CollabsData;

import java.util.ArrayList;
import java.util.List;

public class CollabWorkCache {

  private static CollabWorkCache instance = null;
  private ArrayList<CollabsData.CollabWork> works = new ArrayList<>();

  public static CollabWorkCache getInstance() {

    if (instance == null) {
      synchronized (CollabWorkCache.class) {
        if (instance == null) {
          instance = new CollabWorkCache();
        }
      }
    }
    return instance;
  }

  /**
   * Appends in the given order and skips any work whose id is already cached; each check scans the
   * whole list.
   */
  public void addWorks(List<CollabsData.CollabWork> works) {

    for (CollabsData.CollabWork w : works) {
      if (!containsWork(w)) {
        this.works.add(w);
      }
    }
  }

  public boolean containsWork(CollabsData.CollabWork work) {
    for (CollabsData.CollabWork w : works) {
      if (w.getWorkId().equals(work.getWorkId())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only the first work with this id is removed, and the counter drops by one; an unknown id
   * changes nothing. Returning right after the removal ends the loop before the list is iterated
   * again.
   */
  public void removeWork(String workId) {
    for (CollabsData.CollabWork w : works) {
      if (w.getWorkId().equals(workId)) {
        works.remove(w);

        if (UserSession.getInstance() != null) {
          UserSession.getInstance().changeWorkChorusStart(-1);
        }

        return;
      }
    }
  }

  /**
   * A new work is placed at index 0 and raises the counter by one; a duplicate id is ignored and
   * the counter is left alone.
   */
  public void insertWork(CollabsData.CollabWork work) {
    if (!containsWork(work)) {

      if (UserSession.getInstance() != null) {
        UserSession.getInstance().changeWorkChorusStart(1);
      }

      works.add(0, work);
    }
  }

  /**
   * Returns the field itself, so a caller's edits change the cache directly.
   */
  public ArrayList<CollabsData.CollabWork> getWorks() {
    return works;
  }

  public void clear() {
    works.clear();
  }
}
