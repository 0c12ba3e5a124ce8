/*
 * Stand-in for the Marmalade engine's LoaderActivity, which no registry serves. The engine's
 * activity hosts the game; here it only keeps the running activity in m_Activity, as the
 * extension classes read it.
 */
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;

public class LoaderActivity extends Activity
{
    public static LoaderActivity m_Activity = null;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_Activity = this;
    }
}
