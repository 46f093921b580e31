package cn.valsaro.ninedroid.service;

class UpdateRunnable implements Runnable
{
    final cn.valsaro.ninedroid.service.CheckUpdateServeice.UpdateBinder owner;

    UpdateRunnable(cn.valsaro.ninedroid.service.CheckUpdateServeice.UpdateBinder updatebinder)
    {
        owner = updatebinder;
    }

    /**
     * Starts the update on whichever thread runs this runnable.
     */
    public void run()
    {
        owner.service.startUpdate();
    }
}
