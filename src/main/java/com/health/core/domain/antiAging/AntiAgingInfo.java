/*
 * Serializable data holder for one anti-aging record. It holds ids for the user, doctor and
 * verifier, a status, a description, three timestamps kept as strings, and a list of AntiAgingTree
 * nodes. Getters and setters store and return values as given, with no checks. The list reference
 * itself is shared, so later changes to a list passed to setList show through getList.
 */
package com.health.core.domain.antiAging;

import java.io.Serializable;
import java.util.List;

public class AntiAgingInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String doctorId;
    private String verifierId;
    /**
     * Status is a free string; nothing in this class limits its values.
     */
    private String status;
    private String descr;
    /**
     * The created, modified and verify times are kept as text; parsing and comparing them is left
     * to callers.
     */
    private String createdTime;
    private String modifiedTime;
    private String verifyTime;
    /**
     * Null until set, so callers must check before iterating.
     */
    private List<AntiAgingTree> list;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getDoctorId()
    {
        return doctorId;
    }

    public void setDoctorId(String doctorId)
    {
        this.doctorId = doctorId;
    }

    public String getVerifierId()
    {
        return verifierId;
    }

    public void setVerifierId(String verifierId)
    {
        this.verifierId = verifierId;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getDescr()
    {
        return descr;
    }

    public void setDescr(String descr)
    {
        this.descr = descr;
    }

    public String getCreatedTime()
    {
        return createdTime;
    }

    public void setCreatedTime(String createdTime)
    {
        this.createdTime = createdTime;
    }

    public String getModifiedTime()
    {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime)
    {
        this.modifiedTime = modifiedTime;
    }

    public String getVerifyTime()
    {
        return verifyTime;
    }

    public void setVerifyTime(String verifyTime)
    {
        this.verifyTime = verifyTime;
    }

    /**
     * Returns the stored list itself, so edits through it change this object.
     */
    public List<AntiAgingTree> getList()
    {
        return list;
    }

    public void setList(List<AntiAgingTree> list)
    {
        this.list = list;
    }
}
