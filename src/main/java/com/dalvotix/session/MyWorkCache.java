/*
 * Keeps one shared list of the user's own works plus a parallel list of their ids, which is used
 * for duplicate checks, so both lists must change together. Single inserts go to the front, update
 * the session user's work count and notify Observable listeners. Removals adjust the count but
 * send no notification.
 */
package com.dalvotix.session;

import com.dalvotix.bean.MyWork;

import java.util.ArrayList;
import java.util.Observable;

public class MyWorkCache extends Observable {

  private static MyWorkCache instance = null;
  private ArrayList<MyWork> works = new ArrayList<MyWork>();
  /**
   * Mirrors works by id; contains on this list decides whether a work is already cached.
   */
  private ArrayList<String> workIds = new ArrayList<>();

  public static synchronized MyWorkCache getInstance() {

    if (instance == null) {
      synchronized (MyWorkCache.class) {
        if (instance == null) {
          instance = new MyWorkCache();
        }
      }
    }
    return instance;
  }

  /**
   * An empty input wipes the cache, so a refresh that returns nothing leaves it empty. Otherwise
   * new works are appended and known ids are skipped.
   */
  public void addWorks(ArrayList<MyWork> works) {

    if (works.size() == 0) {
      this.works.clear();
      workIds.clear();
    }


    for (MyWork w : works) {
      if (!workIds.contains(w.getWorkId())) {
        this.works.add(w);
        workIds.add(w.getWorkId());
      }
    }
  }

  public void removeWork(String workId) {
    for (MyWork w : works) {
      if (w.getWorkId().equals(workId)) {
        works.remove(w);
        // remove(Object) on the id list drops that one id string.
        workIds.remove(workId);
        if (UserSession.getInstance() != null) {
          UserSession.getInstance().changeWorkCount(-1);
        }
        return;
      }
    }
  }

  public void insertWork(MyWork work) {
    if (!workIds.contains(work.getWorkId())) {
      this.works.add(0, work);
      workIds.add(0, work.getWorkId());
      if (UserSession.getInstance() != null) {
        UserSession.getInstance().changeWorkCount(1);
      }

      // setChanged must come first, or notifyObservers sends nothing.
      setChanged();
      notifyObservers();
    }
  }

  public ArrayList<MyWork> getWorks() {
    return works;
  }


  public void clear() {
    works.clear();
    workIds.clear();
  }
}
