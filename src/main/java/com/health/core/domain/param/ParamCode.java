/*
 * Serializable definition of a parameter code with its Chinese name and abbreviation, English
 * abbreviation, unit and a data type code.
 */
package com.health.core.domain.param;

import java.io.Serializable;

public class ParamCode implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String code;
    private String chineseName;
    private String chineseAbbr;
    private String englishAbbr;
    /**
     * Unit is free text stored apart from any value, so any conversion between units is left to
     * callers.
     */
    private String unit;
    /**
     * Boxed Integer, so the data type is null until set and must be null-checked before unboxing.
     */
    private Integer dataType;

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getChineseName()
    {
        return chineseName;
    }

    public void setChineseName(String chineseName)
    {
        this.chineseName = chineseName;
    }

    public String getChineseAbbr()
    {
        return chineseAbbr;
    }

    public void setChineseAbbr(String chineseAbbr)
    {
        this.chineseAbbr = chineseAbbr;
    }

    public String getEnglishAbbr()
    {
        return englishAbbr;
    }

    public void setEnglishAbbr(String englishAbbr)
    {
        this.englishAbbr = englishAbbr;
    }

    public String getUnit()
    {
        return unit;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    public Integer getDataType()
    {
        return dataType;
    }

    public void setDataType(Integer dataType)
    {
        this.dataType = dataType;
    }
}
