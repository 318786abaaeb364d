/*
 * Lazily creates one shared instance on the first call to instance(), holding two public flags.
 */
package com.lanrotor.hdnative;

public class DataManager {
    private static DataManager m_instance;

    public static DataManager instance()
    {
        if(m_instance == null)
            m_instance = new DataManager();

        return m_instance;
    }

    public boolean mMainThreadFlag = true;
    public boolean isPlaying = false;

}
