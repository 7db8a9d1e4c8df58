/*
 * One selectable effect: its index, its normal and selected drawable resources, and a display
 * name. Only the four-argument constructor sets values; the no-argument one leaves the name null
 * and the ints 0.
 */
package com.dalvotix.songengine.bean;

import com.dalvotix.MainApplication;

import java.io.Serializable;

public class EffectItem implements Serializable
{
    private String name;
    private int effectIndex;
    private int drawableRes;
    private int drawableResSelected;

    public EffectItem()
    {

    }

    public EffectItem(int effectIndex, int drawableRes, int selectedRes, int effectNameRes)
    {
        this.effectIndex = effectIndex;
        this.drawableRes = drawableRes;
        // The name is resolved once into a plain string, so a later change of language doesn't
        // reach existing items.
        this.name = MainApplication.getInstance().getString(effectNameRes);
        this.drawableResSelected = selectedRes;
    }

    public int getDrawableResSelected()
    {
        return drawableResSelected;
    }

    public int getEffectIndex()
    {
        return effectIndex;
    }

    public int getDrawableRes()
    {
        return drawableRes;
    }

    public String getName()
    {
        return name;
    }
}
