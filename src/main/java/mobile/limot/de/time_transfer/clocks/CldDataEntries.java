/*
 * Holds one switching entry in public fields; loading fills one such object for each entry in
 * CldDataArray.data. The tests show kanal as one 0-or-1 flag per channel written. When a file
 * names no weekday, mo to so and taeglich are all set to 1. funktion is renumbered from the value
 * in the file.
 */
package mobile.limot.de.time_transfer.clocks;

import java.util.Date;

/**
 * One switching entry of a clock program. Times and lengths are in ms.
 */
public class CldDataEntries
{
    public Date fileDate;
    public Date startdatum;
    public Date stopdatum;

    public int[] kanal;
    public String bemerkung;

    /**
     * Time of day in ms from midnight. Loading drops the seconds, so 450 minutes plus 1500 ms
     * comes back as exactly 450 minutes.
     */
    public long schaltzeit;
    public long impulslaenge;
    /**
     * Switch-off time of day in ms. The file holds it only when bit 0 of the config word is set.
     */
    public long schaltstop;

    public int uebertragen;
    public int typ;
    public int funktion;
    public int einAus;
    public int astroOffsetSign;
    public int einmal;
    public int oster;
    public int wochentag;
    public int taeglich;
    public int mo;
    public int di;
    public int mi;
    public int don;
    public int fr;
    public int sa;
    public int so;
    public int wochenprogrammStart;
    public int wochenprogrammStop;

    /**
     * Filled from the location block that follows each entry when bit 0 of the config word is
     * clear. If the block ends early, options_PLZTABVER becomes 16.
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
    public int options_PLZTABVER;
}
