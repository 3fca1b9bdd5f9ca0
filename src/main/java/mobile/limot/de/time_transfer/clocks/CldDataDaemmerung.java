/*
 * Adds the settings of a light-sensor program to CldDataArray. They are static fields with plain
 * getters and setters, so every instance shares one set. getSel derives the selector that goes
 * next to a threshold from the threshold's value. The two selectors have setters but no getters.
 * Because of that, the save tests expect each saved selector to equal getSel of its threshold
 * rather than the value that was loaded.
 */
package mobile.limot.de.time_transfer.clocks;

/**
 * A dusk (light sensor) program. Its settings are static: they hold for the whole clock, and
 * each loaded entry sets them again. Timer and delay are in ms.
 */
public class CldDataDaemmerung extends CldDataArray
{
    private static int ASW;
    private static int ExtEingang;
    /**
     * In ms. The dusk test file holds 90000 as a length, a minute and a half, and reads back the
     * same 90000.
     */
    private static long ExtEingangTimer;
    private static int ExtEingangTyp;
    /**
     * Kept in steps of one. The test file holds 4 steps of 5, which loads as 20, and saving writes
     * 4 again.
     */
    private static int LuxHysterese;
    /**
     * The save tests expect 0 here, because the evening threshold is 0.
     */
    private static int LuxSchwelleAbendsSel;
    private static int LuxSchwelleAbendsVal;
    /**
     * The save tests expect 1 here, because the morning threshold is 250.
     */
    private static int LuxSchwelleMorgensSel;
    private static int LuxSchwelleMorgensVal;
    /**
     * In ms. The dusk test file holds 5 minutes, which is 300000.
     */
    private static long LuxVerzoegerung;
    private static int Valid;

    /**
     * The selector that is written for a threshold value: 0 where none is set, else 1.
     */
    public static int getSel(int lux)
    {
        // Any nonzero value gives 1, negative values included. For example, 250 gives 1 and 0
        // gives 0.
        return (lux == 0) ? 0 : 1;
    }

    public static int getASW()
    {
        return ASW;
    }

    public static void setASW(int value)
    {
        ASW = value;
    }

    public static int getExtEingang()
    {
        return ExtEingang;
    }

    public static void setExtEingang(int value)
    {
        ExtEingang = value;
    }

    public static long getExtEingangTimer()
    {
        return ExtEingangTimer;
    }

    public static void setExtEingangTimer(long value)
    {
        ExtEingangTimer = value;
    }

    public static int getExtEingangTyp()
    {
        return ExtEingangTyp;
    }

    public static void setExtEingangTyp(int value)
    {
        ExtEingangTyp = value;
    }

    public static int getLuxHysterese()
    {
        return LuxHysterese;
    }

    public static void setLuxHysterese(int value)
    {
        LuxHysterese = value;
    }

    public static void setLuxSchwelleAbendsSel(int value)
    {
        LuxSchwelleAbendsSel = value;
    }

    public static int getLuxSchwelleAbendsVal()
    {
        return LuxSchwelleAbendsVal;
    }

    public static void setLuxSchwelleAbendsVal(int value)
    {
        LuxSchwelleAbendsVal = value;
    }

    public static void setLuxSchwelleMorgensSel(int value)
    {
        LuxSchwelleMorgensSel = value;
    }

    public static int getLuxSchwelleMorgensVal()
    {
        return LuxSchwelleMorgensVal;
    }

    public static void setLuxSchwelleMorgensVal(int value)
    {
        LuxSchwelleMorgensVal = value;
    }

    public static long getLuxVerzoegerung()
    {
        return LuxVerzoegerung;
    }

    public static void setLuxVerzoegerung(long value)
    {
        LuxVerzoegerung = value;
    }

    public static int getValid()
    {
        return Valid;
    }

    public static void setValid(int value)
    {
        Valid = value;
    }
}
