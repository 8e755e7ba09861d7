/*
 * Contract for objects that can be recycled, report a dirty flag and carry a BUSY or FREE status.
 */
package com.mimenix.vcs.service.database.pool;

public interface Reusable
{
    static final int BUSY = 0;
    static final int FREE = 1;
    
    public void recycle() throws Exception;
    
    public boolean isDirty();

    public void setStatus(int status);

    public int getStatus();
}
