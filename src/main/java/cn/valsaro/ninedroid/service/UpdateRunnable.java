/*
 * Runnable that calls startUpdate on the service reached through an UpdateBinder, on whichever
 * thread runs it.
 */
package cn.valsaro.ninedroid.service;

class UpdateRunnable implements Runnable
{
    final CheckUpdateServeice.UpdateBinder owner;

    UpdateRunnable(CheckUpdateServeice.UpdateBinder owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        owner.service.startUpdate();
    }
}
