/*
 * An Entry for the chart library that also holds a bit mask of icon flags and three optional
 * texts, two for above the point and one for below. The flags are distinct powers of two that
 * callers combine with OR; setIconFlagMode replaces the mask, addIconFlagMode merges into it, and
 * both return the entry for chaining.
 */
package com.health.client.common.view.components;

import com.github.mikephil.charting.data.Entry;
import com.health.core.domain.record.Record;

public class ExternEntry extends Entry {
    private int mIconFlagMode;
    private String mUpDescription;
    private String mDownDescription;
    private String mUpDescription2;
    public static final int ICON_NONE = 0;
    public static final int ICON_UP = 1;
    public static final int ICON_UP2 = 4;
    public static final int ICON_MIDDLE = 8;
    public static final int ICON_DOWN = 2;
    /**
     * Union of the four flags: 1|4|8|2 = 15.
     */
    public static final int ICON_ALL = ICON_UP| ICON_UP2 | ICON_MIDDLE | ICON_DOWN ;

    public ExternEntry(float val,
                       int xIndex) {
        super(val, xIndex);
    }


    public ExternEntry(double val, int xIndex, Record data) {
        // Narrows the double to float and passes the record on as the entry's data object.
        super((float)val, xIndex, data);
    }

    public ExternEntry(double val,int xIndex) {
        this((float)val,xIndex);
    }

    
    public int getIconFlagMode() {
        return mIconFlagMode;
    }

    public ExternEntry setIconFlagMode(int mIconFlagMode) {
        this.mIconFlagMode = mIconFlagMode;
        return this;
    }

    /**
     * OR keeps bits already set, so mode 1 plus ICON_DOWN gives 3, and adding a flag already
     * present changes nothing.
     */
    public ExternEntry addIconFlagMode(int mIconFlagMode) {
        this.mIconFlagMode |= mIconFlagMode;
        return this;
    }

    public void setUpDescript2(String upDescript2) {
        mUpDescription2 = upDescript2;
    }

    public void setUpDescript(String description) {
        mUpDescription = description;
    }
    
    public String getUpDescription2() {
        return mUpDescription2;
    }
    
    public String getUpDescription() {
        return mUpDescription;
    }

    public String getDownDescription() {
        return mDownDescription;
    }

    public void setDownDescription(String downDescription) {
        this.mDownDescription = downDescription;
    }

    /**
     * Checks UP2, UP and DOWN in that order and appends each one set, so mask 7 yields
     * "UP2,UP,DOWN" and mask 0 an empty string.
     */
    public String getModeString(){
        String ret = "";
        if ( (mIconFlagMode & ICON_UP2) !=0){
            ret += "UP2";
        }
        if ( (mIconFlagMode & ICON_UP) !=0){
            ret += ",UP";
        }
        if ( (mIconFlagMode & ICON_DOWN) !=0){
            ret += ",DOWN";
        }
        return ret;
    }

}
