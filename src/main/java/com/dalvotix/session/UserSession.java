/*
 * Tracks the logged-in user for the process. The constructor restores the user whose id is stored
 * in preferences from the local database; setCurrentUser and fetchCurrentUser replace that user
 * and record the id, and logout clears it. Every mutator does nothing when no user is held;
 * otherwise it edits the in-memory User and writes it back through UserDao, so memory and database
 * stay in step. The counter changers add a delta and clamp the result at zero.
 */
package com.dalvotix.session;

import com.dalvotix.MyPreference;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.MideNixLocation;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.dao.UserConfDao;
import com.dalvotix.ormlite.dao.UserDao;
import com.dalvotix.ormlite.model.User;
import com.midenix.songengine.utils.ValidationUtils;

public class UserSession {

  private static UserSession instance;
  private User currentUser;

  /**
   * Private, so the only instance comes from getInstance. With no stored id, or no database row
   * for it, the session starts logged out.
   */
  private UserSession() {
    String currentUserId = MyPreference.INS.getCurrentLoggedInUserId();
    if (ValidationUtils.isNonEmptyString(currentUserId)) {
      currentUser = UserDao.getInstance().queryForId(currentUserId);
    }
  }

  /**
   * synchronized makes concurrent first calls create just one session.
   */
  public synchronized static UserSession getInstance() {
    if (instance == null) {
      instance = new UserSession();
    }
    return instance;
  }

  public boolean isLoggedIn() {
    return currentUser != null;
  }

  /**
   * False when logged out or when the held user has an empty id, so an empty userId never matches.
   */
  public boolean isCurrentUser(String userId) {
    return currentUser != null && ValidationUtils.isNonEmptyString(currentUser.getId()) &&
        currentUser.getId().equals(userId);
  }

  public String getUserId() {
    return currentUser != null ? currentUser.getId() : null;
  }

  public User getUser() {
    return currentUser;
  }

  /**
   * The request runs on the io scheduler and both callbacks run on the main thread. Code 0 stores
   * the returned user through saveUser before onSuccess runs. A non-zero code or a failure calls
   * onFail with the user held before the request, which may be null.
   */
  public void fetchCurrentUser(Callback<User> onSuccess, Callback<User> onFail) {
    ServiceManager.INS.getMideNixService().getSelfUserInfo()
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new ServerResponseConsumer<FollowAbleUser>() {
          @Override
          public void onResponse(ServerResponse<FollowAbleUser> resp) throws Exception {
            if (resp.getCode() == 0) {
              User user = resp.getData();
              saveUser(user);
              if (onSuccess != null) {
                onSuccess.accept(user);
              }
            } else {
              if (onFail != null) {
                onFail.accept(currentUser);
              }
            }
          }
        }, new ErrorConsumer() {
          @Override
          public void handleError(Throwable throwable) throws Exception {
            if (onFail != null) {
              onFail.accept(currentUser);
            }
          }
        });
  }


  /**
   * Reuses the stored user if one exists; otherwise it creates a row holding only the id, so the
   * session counts as logged in before any profile data arrives. Both the last-logged-in and
   * current id preferences are set to userId.
   */
  public void setCurrentUser(String userId) {
    User user = UserDao.getInstance().queryForId(userId);
    if (user != null) {
      this.currentUser = user;
    } else {
      this.currentUser = new User();
      this.currentUser.setId(userId);
      UserDao.getInstance().create(this.currentUser);
    }
    MyPreference.INS.setLastLoggedInUserId(userId);
    MyPreference.INS.setCurrentLoggedInUserId(userId);
  }

  /**
   * Replaces the held user with the server copy, persists the user and its preference conf, then
   * marks its id as current.
   */
  private void saveUser(User user) {
    // Starts empty so that, when no user was held before, a missing server avatar stays empty.
    String localAvatar = "";
    if (currentUser != null) {
      localAvatar = currentUser.getAvatar();
    }
    currentUser = user;
    //服务器没传头像时，使用本地现存的头像
    if (!ValidationUtils.isNonEmptyString(currentUser.getAvatar())) {
      currentUser.setAvatar(localAvatar);
    }
    UserDao.getInstance().createOrUpdate(currentUser);
    UserConfDao.getInstance().createOrUpdate(currentUser.getPreferenceConf());
    MyPreference.INS.setCurrentLoggedInUserId(user.getId());
  }

  /**
   * Persists only the preference conf; changes to other User fields need their own update.
   */
  public void saveUserPreference() {
    if (currentUser == null) {
      return;
    }
    UserConfDao.getInstance().createOrUpdate(currentUser.getPreferenceConf());
  }

  public void setAvatar(String avatar) {
    if (currentUser == null) {
      return;
    }
    currentUser.setAvatar(avatar);
    UserDao.getInstance().update(currentUser);
  }

  public void setNickName(String nickName) {
    if (currentUser == null) {
      return;
    }
    currentUser.setNickName(nickName);
    UserDao.getInstance().update(currentUser);
  }

  public void setSex(String sex) {
    if (currentUser == null) {
      return;
    }
    currentUser.setSex(sex);
    UserDao.getInstance().update(currentUser);
  }

  public void setBirth(String birth) {
    if (currentUser == null) {
      return;
    }
    currentUser.setBirth(birth);
    UserDao.getInstance().update(currentUser);
  }

  public void setSign(String sign) {
    if (currentUser == null) {
      return;
    }
    currentUser.setSign(sign);
    UserDao.getInstance().update(currentUser);
  }

  public void setMobile(String mobile) {
    if (currentUser == null) {
      return;
    }
    currentUser.setMobile(mobile);
    UserDao.getInstance().update(currentUser);
  }

  public void setPwdSet(boolean pwdSet) {
    if (currentUser == null) {
      return;
    }
    currentUser.setPwdSet(pwdSet);
    UserDao.getInstance().update(currentUser);
  }

  public void setGold(int gold) {
    if (currentUser == null) {
      return;
    }
    currentUser.setGold(gold);
    UserDao.getInstance().update(currentUser);
  }

  /**
   * The id is copied to the last-logged-in preference before the current one is cleared, so the
   * last user stays known after logout; the database row is kept.
   */
  public void logout() {
    currentUser = null;
    String currentUserId = MyPreference.INS.getCurrentLoggedInUserId();
    if (ValidationUtils.isNonEmptyString(currentUserId)) {
      MyPreference.INS.setLastLoggedInUserId(currentUserId);
    }
    MyPreference.INS.setCurrentLoggedInUserId(null);
  }

  /**
   * Clamping means a negative delta never drives the stored count below zero: a count of 1 with
   * num -3 stores 0.
   */
  public void changeFollowingCount(int num) {
    if (currentUser == null) {
      return;
    }
    int followingCount = currentUser.getFollowingCount() + num;
    if (followingCount < 0) {
      followingCount = 0;
    }
    currentUser.setFollowingCount(followingCount);
    UserDao.getInstance().update(currentUser);
  }

  /**
   * Besides saving both fields, clears the new-user flag for this user id in preferences.
   */
  public void updateProfile(String avatar, String nickName) {
    if (currentUser == null) {
      return;
    }
    currentUser.setAvatar(avatar);
    currentUser.setNickName(nickName);
    UserDao.getInstance().update(currentUser);
    MyPreference.INS.setNewUserFlag(currentUser.getId(), false);
  }

  public void changeViewCount(int num) {
    if (currentUser == null) {
      return;
    }
    int viewCount = currentUser.getViewCount() + num;
    if (viewCount < 0) {
      viewCount = 0;
    }
    currentUser.setViewCount(viewCount);
    UserDao.getInstance().update(currentUser);
  }

  /**
   * 如果用户本地头像不存在，则判断传进来的头像是否存在，
   * 如果存在则使用传进来的头像，否则什么都不作。
   */
  public void setAvatarIfMissing(String avatar) {
    if (currentUser == null) {
      return;
    }
    if (!ValidationUtils.isNonEmptyString(currentUser.getAvatar()) &&
        ValidationUtils.isNonEmptyString(avatar)) {
      currentUser.setAvatar(avatar);
      UserDao.getInstance().update(currentUser);
    }
  }

  /**
   * Called by MyWorkCache when single works are inserted or removed; a count of 0 with num -1
   * stays 0.
   */
  public void changeWorkCount(int num) {
    if (currentUser == null) {
      return;
    }
    int workCount = currentUser.getWorkCount() + num;
    if (workCount < 0) {
      workCount = 0;
    }
    currentUser.setWorkCount(workCount);
    UserDao.getInstance().update(currentUser);
  }

  /**
   * Called by CollabWorkCache on single inserts and removals, and clamped at zero like the other
   * counters.
   */
  public void changeWorkChorusStart(int num) {
    if (currentUser == null) {
      return;
    }
    int workChorusCount = currentUser.getWorkChorusStart() + num;
    if (workChorusCount < 0) {
      workChorusCount = 0;
    }
    currentUser.setWorkChorusStart(workChorusCount);
    UserDao.getInstance().update(currentUser);
  }

  /**
   * location must be non-null when a user is held; its country name, country code and city name
   * are copied onto the user.
   */
  public void setLocation(MideNixLocation location) {
    if (currentUser == null) {
      return;
    }
    currentUser.setCountryName(location.getCountryName());
    currentUser.setCountryCode(location.getCountryCode());
    currentUser.setCityName(location.getCityName());
    UserDao.getInstance().update(currentUser);
  }

}
