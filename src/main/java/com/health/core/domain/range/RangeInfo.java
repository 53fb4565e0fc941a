/*
 * Serializable range entry pairing an Integer code with a name and a type name.
 */
package com.health.core.domain.range;

import java.io.Serializable;

public class RangeInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Integer code is null until set; compare codes with equals, since == on Integer objects
     * outside the cached range of -128 to 127 compares identity.
     */
    private Integer code;
    private String name;
    private String typeName;

    public Integer getCode()
    {
        return code;
    }

    public void setCode(Integer code)
    {
        this.code = code;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }
}
