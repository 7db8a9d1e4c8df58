package com.qq.taf.jce;

/**
 * A value that writes its own fields, each under its tag, between the struct head and end marks
 * that JceOutputStream puts around it.
 */
public abstract class JceStruct {

    public abstract void writeTo(JceOutputStream os);

}
