/*
 * Plain holder for five separate on/off flags, each with its own getter and setter. All start
 * false, as Java booleans do. setAllFlags writes one value to all five through the setters, so a
 * bulk write and five single writes have the same effect.
 */
package com.dalvotix.session;

public class FlagSettings {


  private boolean flagOne;
  public  boolean getFlagOne() {

    return flagOne;
  }

  public  void setFlagOne(boolean flagOneBool) {

    this.flagOne = flagOneBool;
  }

  private boolean flagTwo;
  public  boolean getFlagTwo() {

      return  flagTwo;
  }

  public void setFlagTwo(boolean flagTwoBool) {
      this.flagTwo = flagTwoBool;
  }

  private boolean flagThree;

  public boolean getFlagThree() {
      return flagThree;
  }

  public void setFlagThree(boolean flagThreeBool) {
      this.flagThree = flagThreeBool;
  }

  private boolean flagFour;
  public  boolean getFlagFour() {


      return flagFour;
  }

  public  void setFlagFour(boolean flagFourBool) {
      this.flagFour = flagFourBool;
  }

  private boolean flagFive;
  public  boolean getFlagFive() {

    return flagFive;
  }


  public void setFlagFive(boolean flagFiveBool) {

    this.flagFive = flagFiveBool;
  }


  /**
   * For example, setAllFlags(true) makes every getter return true until a single setter changes
   * one of them.
   */
  public  void setAllFlags(boolean boolVal) {

    setFlagOne(boolVal);
    setFlagTwo(boolVal);
    setFlagThree(boolVal);
    setFlagFour(boolVal);
    setFlagFive(boolVal);
  }

}
