/*
 * Response carrying one payload of type T alongside the status and description inherited from
 * BaseRes.
 */
package com.health.core.domain.common;

public class InfoRes<T> extends BaseRes
{
    private static final long serialVersionUID = 1L;

    private T info;

    public T getInfo()
    {
        return info;
    }

    public void setInfo(T info)
    {
        this.info = info;
    }
}
