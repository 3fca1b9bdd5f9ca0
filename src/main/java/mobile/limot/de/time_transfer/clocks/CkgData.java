package mobile.limot.de.time_transfer.clocks;

/**
 * The clock that a program is for. The caller selects it before loading or saving: a saved file
 * starts with the clock's name, then its config word.
 */
public class CkgData
{
    private static int configword;
    private static String clockName;
    private static int channelCount;

    public static int getConfigword()
    {
        return configword;
    }

    public static void setConfigword(int configword)
    {
        CkgData.configword = configword;
    }

    public static String getClockName()
    {
        return clockName;
    }

    public static void setClockName(String clockName)
    {
        CkgData.clockName = clockName;
    }

    public static int channelCount()
    {
        return channelCount;
    }

    public static void setChannelCount(int channelCount)
    {
        CkgData.channelCount = channelCount;
    }
}
