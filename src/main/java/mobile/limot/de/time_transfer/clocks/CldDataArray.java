/*
 * Holds one loaded clock program in public fields that loading fills and saving reads. The tests
 * show fileDate and data staying null when the file's config word is not the one selected in
 * CkgData. In the tests each cycle array and channelDescriptor holds four values, one for each
 * channel written.
 */
package mobile.limot.de.time_transfer.clocks;

import java.util.ArrayList;
import java.util.Date;

/**
 * A clock program: its project texts, cycles, channel names, switching entries and location
 * options. Times and lengths are in ms.
 */
public class CldDataArray
{
    public Date fileDate;

    public String projectDescription;
    public String projectCreator;
    public String projectName;

    public long[] zyklusPuls;
    public long[] zyklusPause;
    public int[] zyklusAktiv;

    public String[] channelDescriptor;

    /**
     * Entries in file order. The tests expect loading to renumber each entry's funktion and saving
     * to leave those numbers unchanged.
     */
    public ArrayList<CldDataEntries> data;

    /**
     * Filled from the trailing location block that follows the entries when bit 0 of the config
     * word is set. Where the file ends before them, options_PLZTABVER and options_LANGUAGEVER
     * become 16.
     */
    public int options_loc_land_koordinats_gps;
    public int options_location_land;
    public int options_location_plz;
    public int options_location_breitengrad;
    public int options_location_breitengrad_NS;
    public int options_location_laengengrad;
    public int options_location_laengengrad_EW;
    public int options_location_zeitzone;
    public int options_sw;
    public int options_aktiv;
    public int sw_aktiv;
    public int options_location_zeitzone_offset;
    public int options_location_language;
    public int options_PLZTABVER;
    public int options_LANGUAGEVER;
}
