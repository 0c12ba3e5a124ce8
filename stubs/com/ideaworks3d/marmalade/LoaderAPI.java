/*
 * Stand-in for the Marmalade engine's LoaderAPI, which no registry serves: hands out the running
 * LoaderActivity.
 */
package com.ideaworks3d.marmalade;

public class LoaderAPI
{
    public static LoaderActivity getActivity()
    {
        return LoaderActivity.m_Activity;
    }
}
