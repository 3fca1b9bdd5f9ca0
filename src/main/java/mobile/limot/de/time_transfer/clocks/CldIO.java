/*
 * Reads and writes a clock program in a binary layout through MFC_IO. The two-argument constructor
 * fills a CldDataArray field by field, and saveFile writes a clock name followed by those fields
 * in the order they are read. Both sides depend on CkgData's static config word, whose bit 0 and
 * exact value 524 decide which optional fields exist. They also depend on whether the array is a
 * CldDataDaemmerung, which adds twilight fields kept in that class's static state. While reading,
 * each entry's funktion code is remapped, and the two private helpers move dates of
 * Easter-relative and weekday-relative entries from the file's year into the current year. Any
 * change to a read must be mirrored in saveFile, or later fields are read from the wrong bytes.
 */
package mobile.limot.de.time_transfer.clocks;

import android.text.format.Time;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import mobile.limot.de.time_transfer.utilities.Defines;
import mobile.limot.de.time_transfer.utilities.MFC_IO;

public class CldIO
{
    /**
     * Performs no reading; saveFile takes all its input from its arguments, so an instance made
     * this way is enough for saving.
     */
    public CldIO()
    {
    }

    /**
     * lesen aus Serial/File über mfc_io Class
     * @param data
     * @param mfc_io
     */
    public CldIO(CldDataArray data , MFC_IO mfc_io)
    {
        // The first field is an unsigned 2-byte config word; if it differs from CkgData's current
        // one, nothing more is read and data is left exactly as it was, with no error reported to
        // the caller.
        int configword = mfc_io.readUShort();
        if(configword == CkgData.getConfigword())
        {
            // Entry count, read here because it precedes the header fields in the layout; it only
            // takes effect in the entry loop further down, and a value of zero or less reads no
            // entries.
            int dataCounter = mfc_io.readInt();

            long ms = mfc_io.readCOleDateTimeMS(0);
            // The stored date is taken as local wall time: the default zone's offset at that
            // instant is subtracted, so with an offset of +1 h, 3,600,000 ms are taken off.
            long offsetUTCMS = TimeZone.getDefault().getOffset(ms);

            data.fileDate = new Date( ms - offsetUTCMS);

            data.projectDescription = mfc_io.readString();
            data.projectCreator = mfc_io.readString();
            data.projectName = mfc_io.readString();

            // Four pulse/pause pairs are stored interleaved, pulse then pause for each index,
            // followed by four one-byte active flags, so the two loops cannot be merged.
            data.zyklusPuls = new long[4];
            data.zyklusPause = new long[4];
            data.zyklusAktiv = new int[4];

            for (int i = 0; i < 4; i++)
            {
                data.zyklusPuls[i] = mfc_io.readCOleDateTimeMS(1);
                data.zyklusPause[i] = mfc_io.readCOleDateTimeMS(1);
            }
            for (int i = 0; i < 4; i++)
            {
                data.zyklusAktiv[i] = mfc_io.readByte();
            }

            data.channelDescriptor = new String[4];
            for (int i = 0; i < 4; i++)
            {
                data.channelDescriptor[i] = mfc_io.readString();
            }

            {

                // A new list replaces whatever entries data held, so reading into an existing
                // array discards its previous entries rather than appending.
                data.data = new ArrayList<CldDataEntries>();

                if(!data.data.isEmpty())
                {
                    data.data.clear(); //wenn bereits daten vorhanden sind müssen diese vorher gelöscht werden
                }

                for (int i = 0; i < dataCounter; i++)
                {
                    // Each iteration consumes exactly one entry record; its field order and the
                    // conditional blocks below must match saveFile's per-entry writes.
                    CldDataEntries entry = new CldDataEntries();

                    // Every entry shares the file date, which the Easter and weekday helpers use
                    // as the year the stored dates belong to.
                    entry.fileDate = data.fileDate;

                    entry.kanal = new int[4];

                    // All four channel values are read regardless of how many channels the clock
                    // has; saveFile writes zeros for slots at or beyond CkgData.channelCount().
                    for (int count = 0; count < 4; count++)
                    {
                        entry.kanal[count] = mfc_io.readInt();
                    }

                    entry.uebertragen = mfc_io.readByte();

                    entry.bemerkung = mfc_io.readString();
                    entry.typ = mfc_io.readInt();

                    entry.funktion = mfc_io.readInt();
                    entry.einAus = mfc_io.readByte();
                    // Stored codes above 14 are shifted to the in-memory numbering: 15 becomes 16,
                    // 16 to 19 become 18 to 21, 20 becomes 21, then 22, and wraps to 17, and 21 or
                    // more just gain one, so 21 becomes 22.
                    if (entry.funktion > 14)
                    {
                        entry.funktion = entry.funktion + 1;

                        if (entry.funktion >= 17 && entry.funktion <= 21)
                        {
                            entry.funktion++;

                            if (entry.funktion > 21)
                            {
                                entry.funktion = 17;
                            }
                        }
                    }
                    else //nur bis 14
                    {
                        // Codes up to 14 keep their value unless the entry is stored as off, in
                        // which case funktion becomes 15; saveFile later writes an in-memory 15 as
                        // 14.
                        if (entry.einAus == 0)
                        {
                            entry.funktion = 15;
                        }
                    }
                    // After remapping, codes 16 to 21 are always marked on, whatever einAus byte
                    // was stored.
                    if (entry.funktion > 15 && entry.funktion < 22)
                    {
                        entry.einAus = 1;
                    }

                    entry.astroOffsetSign = mfc_io.readInt();

                    entry.schaltzeit = mfc_io.readCOleDateTimeMS(1);
                    // Drops the seconds part: 90,500 ms minus 90,500 % 60,000 gives 60,000 ms.
                    entry.schaltzeit -= (entry.schaltzeit % 60000L); //fix for seconds

                    entry.startdatum = new Date(mfc_io.readCOleDateTimeMS(0));
                    entry.stopdatum = new Date(mfc_io.readCOleDateTimeMS(0));

                    entry.impulslaenge = mfc_io.readCOleDateTimeMS(1);

                    entry.einmal = mfc_io.readByte();

                    entry.oster = mfc_io.readByte();

                    entry.wochentag = mfc_io.readByte();
                    entry.taeglich = mfc_io.readByte();
                    entry.mo = mfc_io.readByte();
                    entry.di = mfc_io.readByte();
                    entry.mi = mfc_io.readByte();
                    entry.don = mfc_io.readByte();
                    entry.fr = mfc_io.readByte();
                    entry.sa = mfc_io.readByte();
                    entry.so = mfc_io.readByte();

                    // An entry with no weekday selected is treated as active every day, so all
                    // seven flags and taeglich are set to 1.
                    if ((entry.mo == 0) &&
                            (entry.di == 0) &&
                            (entry.mi == 0) &&
                            (entry.don == 0) &&
                            (entry.fr == 0) &&
                            (entry.sa == 0) &&
                            (entry.so == 0))
                    {
                        entry.so = 1;
                        entry.sa = 1;
                        entry.fr = 1;
                        entry.don = 1;
                        entry.mi = 1;
                        entry.di = 1;
                        entry.mo = 1;
                        entry.taeglich = 1;
                    }

                    // Uses the remapped funktion, so this must stay after the mapping above; it
                    // also needs startdatum, stopdatum and fileDate already read, since
                    // osterVerschiebung rewrites both dates.
                    if ((entry.oster != 0) && ((entry.typ == 1) || ((entry.typ >= 3) && (entry.typ <= 12) && (entry.funktion == 17))))
                    {
                        osterVerschiebung(entry);
                    }

                    // Only typ 2 entries with a nonzero wochentag flag have their start date
                    // moved; stopdatum is left as read.
                    if ((entry.wochentag != 0) && (entry.typ == 2))
                    {
                        wochentagVerschiebung(entry);
                    }

                    // Bit 0 of the config word means the layout has a stop time after the weekday
                    // flags and a block of location options after all entries.
                    if((CkgData.getConfigword() & 1) == 1)
                    {
                        entry.schaltstop = mfc_io.readCOleDateTimeMS(1);
                    }

                    // Twilight arrays carry extra per-entry fields. When bit 0 is also set,
                    // schaltstop is read twice, and the value read here, truncated to whole
                    // minutes, is the one kept.
                    if (data instanceof CldDataDaemmerung)
                    {
                        entry.wochenprogrammStart = mfc_io.readInt();
                        entry.wochenprogrammStop = mfc_io.readInt();

                        entry.schaltstop = mfc_io.readCOleDateTimeMS(1);
                        entry.schaltstop -= (entry.schaltstop % 60000L);

                        // These values go into CldDataDaemmerung's static state, not the entry, so
                        // each entry's values replace the previous entry's and after the loop the
                        // last entry's remain.
                        CldDataDaemmerung.setASW(mfc_io.readInt());
                        CldDataDaemmerung.setExtEingang(mfc_io.readInt());
                        CldDataDaemmerung.setExtEingangTimer(mfc_io.readCOleDateTimeMS(1));
                        CldDataDaemmerung.setExtEingangTyp(mfc_io.readInt());
                        // The stored hysteresis is multiplied by 5, so a stored 3 becomes 15;
                        // saveFile divides by 5 again.
                        CldDataDaemmerung.setLuxHysterese(5 * mfc_io.readInt());
                        CldDataDaemmerung.setLuxSchwelleAbendsSel(mfc_io.readInt());
                        CldDataDaemmerung.setLuxSchwelleAbendsVal(mfc_io.readInt());
                        CldDataDaemmerung.setLuxSchwelleMorgensSel(mfc_io.readInt());
                        CldDataDaemmerung.setLuxSchwelleMorgensVal(mfc_io.readInt());
                        CldDataDaemmerung.setLuxVerzoegerung(mfc_io.readCOleDateTimeMS(1));
                        CldDataDaemmerung.setValid(mfc_io.readInt());
                    }

                    // Only when the config word is exactly 524 does each entry also carry its own
                    // 13 location option bytes; 524 is even, so bit 0 is clear and the bit-0
                    // blocks are absent in that layout.
                    if (CkgData.getConfigword() == 524)
                    {

                        entry.options_loc_land_koordinats_gps = mfc_io.readByte();
                        entry.options_location_land = mfc_io.readByte();
                        entry.options_location_plz = mfc_io.readByte();
                        entry.options_location_breitengrad = mfc_io.readByte();
                        entry.options_location_breitengrad_NS = mfc_io.readByte();
                        entry.options_location_laengengrad = mfc_io.readByte();
                        entry.options_location_laengengrad_EW = mfc_io.readByte();
                        entry.options_location_zeitzone = mfc_io.readByte();
                        entry.options_sw = mfc_io.readByte();
                        entry.options_aktiv = mfc_io.readByte();
                        entry.sw_aktiv = mfc_io.readByte();
                        entry.options_location_zeitzone_offset = mfc_io.readByte();

                        // A failed read of the last option byte is caught and replaced by 16, so
                        // the entry is still added.
                        try
                        {
                            entry.options_PLZTABVER = mfc_io.readByte();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            entry.options_PLZTABVER = 16;
                        }

                    }

                    data.data.add(entry);
                }
            }

            // File-wide location options follow the last entry when bit 0 is set; they mirror the
            // per-entry set plus a language byte and a language version byte.
            if ((CkgData.getConfigword() & 1) == 1)
            {
                data.options_loc_land_koordinats_gps = mfc_io.readByte();
                data.options_location_land = mfc_io.readByte();
                data.options_location_plz = mfc_io.readByte();
                data.options_location_breitengrad = mfc_io.readByte();
                data.options_location_breitengrad_NS = mfc_io.readByte();
                data.options_location_laengengrad = mfc_io.readByte();
                data.options_location_laengengrad_EW = mfc_io.readByte();
                data.options_location_zeitzone = mfc_io.readByte();
                data.options_sw = mfc_io.readByte();
                data.options_aktiv = mfc_io.readByte();
                data.sw_aktiv = mfc_io.readByte();
                data.options_location_zeitzone_offset = mfc_io.readByte();
                data.options_location_language = mfc_io.readByte();

                try
                {
                    data.options_PLZTABVER = mfc_io.readByte();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    data.options_PLZTABVER = 16;
                }

                // As with PLZTABVER, a failed read falls back to 16 instead of aborting the whole
                // load.
                try
                {
                    data.options_LANGUAGEVER = mfc_io.readByte();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    data.options_LANGUAGEVER = 16;
                }
            }
        }
    }

    /**
     * speichern direkt in Outputstream
     * @param data
     * @param os
     */
    public void saveFile(CldDataArray data , OutputStream os)
    {
            // Writes a clock name, then the fields in the order the reading constructor consumes
            // them, and ends with one zero byte; the file date written is the save time, not
            // data.fileDate.
            MFC_IO mfc_io = new MFC_IO(os);


            // The offset is taken at the save instant itself, so the written file date is the save
            // time's local wall time.
            long saveTime = new Date().getTime();
            long offsetUTCMS = TimeZone.getDefault().getOffset(saveTime);

            mfc_io.writeString(CkgData.getClockName());
            // Written as 2 bytes, matching the unsigned short the constructor reads first.
            mfc_io.writeInteger(CkgData.getConfigword(), 2);

            // The entry count comes from the list size, so it always matches the number of entry
            // records written below.
            mfc_io.writeInteger(data.data.size(),4);

            mfc_io.writeCOleDateTimeMS((saveTime + offsetUTCMS),0);

            mfc_io.writeString(data.projectDescription);
            mfc_io.writeString(data.projectCreator);
            mfc_io.writeString(data.projectName);

            // Pulse and pause are interleaved per index, as the reader expects; all four slots are
            // accessed, so these arrays and channelDescriptor must hold at least four elements.
            for (int i = 0; i < 4; i++)
            {
                mfc_io.writeCOleDateTimeMS(data.zyklusPuls[i],1);
                mfc_io.writeCOleDateTimeMS(data.zyklusPause[i],1);
            }
            for (int i = 0; i < 4; i++)
            {
                mfc_io.writeInteger(data.zyklusAktiv[i],1);
            }

            for (int i = 0; i < 4; i++)
            {
                mfc_io.writeString(data.channelDescriptor[i]);
            }

            for (int i = 0; i < data.data.size(); i++)
            {
                CldDataEntries entry = data.data.get(i);

                for (int count = 0; count < 4; count++)
                {
                    // Channels at or above CkgData.channelCount() are written as 0, so with two
                    // channels, slots 2 and 3 become 0 whatever kanal holds.
                    if (count < CkgData.channelCount())
                    {
                        mfc_io.writeInteger(entry.kanal[count],4);
                    }
                    else
                    {
                        mfc_io.writeInteger(0,4);
                    }
                }

                mfc_io.writeInteger(entry.uebertragen,1);

                mfc_io.writeString(entry.bemerkung);
                mfc_io.writeInteger(entry.typ,4);

                // Reverses the read mapping: in-memory 18, 19, 20, 21 and 17 become 16 to 20, and
                // 22 becomes 21. A local copy is mapped, so entry.funktion stays as it is.
                int funktion = entry.funktion;
                if (funktion > 14)
                {
                    if (funktion >= 17 && funktion <= 21)
                    {
                        funktion--;

                        if (funktion < 17)
                        {
                            funktion = 21;
                        }
                    }

                    mfc_io.writeInteger(funktion - 1, 4);
                }
                else
                {
                    // Codes up to 14 are written unchanged; in-memory 15 and 16 take the branch
                    // above and are written as 14 and 15.
                    mfc_io.writeInteger(entry.funktion,4);
                }

                mfc_io.writeInteger(entry.einAus,1);

                mfc_io.writeInteger(entry.astroOffsetSign,4);


                mfc_io.writeCOleDateTimeMS(entry.schaltzeit,1);
                mfc_io.writeCOleDateTimeMS(entry.startdatum.getTime(),0);
                mfc_io.writeCOleDateTimeMS(entry.stopdatum.getTime(),0);
                mfc_io.writeCOleDateTimeMS(entry.impulslaenge,1);
                mfc_io.writeInteger(entry.einmal,1);
                mfc_io.writeInteger(entry.oster,1);

                mfc_io.writeInteger(entry.wochentag,1);
                mfc_io.writeInteger(entry.taeglich,1);
                mfc_io.writeInteger(entry.mo,1);
                mfc_io.writeInteger(entry.di,1);
                mfc_io.writeInteger(entry.mi,1);
                mfc_io.writeInteger(entry.don,1);
                mfc_io.writeInteger(entry.fr,1);
                mfc_io.writeInteger(entry.sa,1);
                mfc_io.writeInteger(entry.so,1);

                // Bit 0 adds the per-entry stop time, placed exactly where the reader looks for
                // it.
                if ((CkgData.getConfigword() & 1) == 1)
                {
                    mfc_io.writeCOleDateTimeMS(entry.schaltstop,1);
                }

                if (data instanceof CldDataDaemmerung)
                {
                    mfc_io.writeInteger(entry.wochenprogrammStart,4);
                    mfc_io.writeInteger(entry.wochenprogrammStop,4);

                    mfc_io.writeCOleDateTimeMS(entry.schaltstop,1);

                    // The twilight values are static, so every entry record receives the same
                    // ones.
                    mfc_io.writeInteger(CldDataDaemmerung.getASW(),4);
                    mfc_io.writeInteger(CldDataDaemmerung.getExtEingang(),4);
                    mfc_io.writeCOleDateTimeMS(CldDataDaemmerung.getExtEingangTimer(),1);
                    mfc_io.writeInteger(CldDataDaemmerung.getExtEingangTyp(),4);

                    // Integer division: a hysteresis of 15 is written as 3, and 17 would also be
                    // written as 3.
                    mfc_io.writeInteger((CldDataDaemmerung.getLuxHysterese() / 5),4);

                    // The selector written is recomputed from the threshold value via getSel, not
                    // taken from the stored selector.
                    int sel = CldDataDaemmerung.getSel(CldDataDaemmerung.getLuxSchwelleAbendsVal());
                    mfc_io.writeInteger(sel,4);
                    mfc_io.writeInteger(CldDataDaemmerung.getLuxSchwelleAbendsVal(),4);

                    sel = CldDataDaemmerung.getSel(CldDataDaemmerung.getLuxSchwelleMorgensVal());
                    mfc_io.writeInteger(sel,4);
                    mfc_io.writeInteger(CldDataDaemmerung.getLuxSchwelleMorgensVal(),4);

                    mfc_io.writeCOleDateTimeMS(CldDataDaemmerung.getLuxVerzoegerung(),1);

                    mfc_io.writeInteger(CldDataDaemmerung.getValid(),4);
                }

                // Per-entry options for config word 524, 13 bytes in the order the reader expects.
                if (CkgData.getConfigword() == 524)
                {
                    mfc_io.writeInteger(entry.options_loc_land_koordinats_gps,1);
                    mfc_io.writeInteger(entry.options_location_land,1);
                    mfc_io.writeInteger(entry.options_location_plz,1);
                    mfc_io.writeInteger(entry.options_location_breitengrad,1);
                    mfc_io.writeInteger(entry.options_location_breitengrad_NS,1);
                    mfc_io.writeInteger(entry.options_location_laengengrad,1);
                    mfc_io.writeInteger(entry.options_location_laengengrad_EW,1);
                    mfc_io.writeInteger(entry.options_location_zeitzone,1);
                    mfc_io.writeInteger(entry.options_sw,1);
                    mfc_io.writeInteger(entry.options_aktiv,1);
                    mfc_io.writeInteger(entry.sw_aktiv,1);
                    mfc_io.writeInteger(entry.options_location_zeitzone_offset,1);
                    mfc_io.writeInteger(entry.options_PLZTABVER,1);
                }
            }

            // File-wide options after all entries, 15 bytes when bit 0 is set, matching the 15
            // reads in the constructor.
            if ((CkgData.getConfigword() & 1) == 1)
            {
                mfc_io.writeInteger(data.options_loc_land_koordinats_gps,1);
                mfc_io.writeInteger(data.options_location_land,1);
                mfc_io.writeInteger(data.options_location_plz,1);
                mfc_io.writeInteger(data.options_location_breitengrad,1);
                mfc_io.writeInteger(data.options_location_breitengrad_NS,1);
                mfc_io.writeInteger(data.options_location_laengengrad,1);
                mfc_io.writeInteger(data.options_location_laengengrad_EW,1);
                mfc_io.writeInteger(data.options_location_zeitzone,1);
                mfc_io.writeInteger(data.options_sw,1);
                mfc_io.writeInteger(data.options_aktiv,1);
                mfc_io.writeInteger(data.sw_aktiv,1);
                mfc_io.writeInteger(data.options_location_zeitzone_offset,1);
                mfc_io.writeInteger(data.options_location_language,1);
                mfc_io.writeInteger(data.options_PLZTABVER,1);
                mfc_io.writeInteger(data.options_LANGUAGEVER,1);
            }

            // One zero byte closes the file after everything else.
            mfc_io.writeInteger(0x00,1); //byte!
    }

    /**
     * Verschiebt Start- und Stopdatum um den gleichen Abstand zu Ostern
     * vom Jahr der Datei ins aktuelle Jahr.
     * @param entry
     */
    private void osterVerschiebung(CldDataEntries entry)
    {
        // Date.getYear counts from 1900, so 1900 is added to get the calendar year for both the
        // file's year and the current year.
        Time dateiOstern = Defines.easterDate(entry.fileDate.getYear() + 1900);
        Time aktuellOstern = Defines.easterDate(new Date().getYear() + 1900);

        // Time.month is zero-based; both months are shifted by one alike, so only their difference
        // matters.
        int dateiOsternMonat = dateiOstern.month + 1;
        int dateiOsternTag = dateiOstern.monthDay;
        int aktuellOsternMonat = aktuellOstern.month + 1;
        int aktuellOsternTag = aktuellOstern.monthDay;

        //Differenz zwischen datei ostern und aktuelles ostern
        int tageDiff = dateiOsternTag - aktuellOsternTag;

        int monatDiff = dateiOsternMonat - aktuellOsternMonat;
        // If Easter falls on the same month and day in both years, the dates are left untouched.
        if ((tageDiff != 0) || (monatDiff != 0)) //wenn nicht gleich
        {
            // A 29 February that doesn't exist in a non-leap file year is pulled back to the 28th
            // before the date is rebuilt in that year.
            if (!Defines.schaltjahr(entry.fileDate.getYear() + 1900))
            {
                if ((entry.startdatum.getMonth() + 1) == 2)
                {
                    if (entry.startdatum.getDate() == 29)
                    {
                        entry.startdatum.setDate(28);
                    }
                }
            }

            if (!Defines.schaltjahr(entry.fileDate.getYear() + 1900))
            {
                if ((entry.stopdatum.getMonth() + 1) == 2)
                {
                    if (entry.stopdatum.getDate() == 29)
                    {
                        entry.stopdatum.setDate(28);
                    }
                }
            }

            // Both dates are rebuilt at 12:00 in the file's year from their own month and day, so
            // whatever year a stored date carries does not affect the offset.
            Time startTime = new Time();
            startTime.set(0, 0, 12, entry.startdatum.getDate(), entry.startdatum.getMonth(), entry.fileDate.getYear() + 1900);

            Time stopTime = new Time();
            stopTime.set(0, 0, 12, entry.stopdatum.getDate(), entry.stopdatum.getMonth(), entry.fileDate.getYear() + 1900);

            startTime.normalize(true);
            stopTime.normalize(true);

            // Each offset is file Easter minus the date: with Easter on 20 April and a start on 10
            // April the offset is 10 days, and with Easter on 31 March in the current year the
            // start becomes 21 March.
            long diffStart = dateiOstern.toMillis(true) - startTime.toMillis(true);
            long diffStop = dateiOstern.toMillis(true) - stopTime.toMillis(true);

            entry.startdatum = new Date(aktuellOstern.toMillis(true) - diffStart);
            entry.stopdatum = new Date(aktuellOstern.toMillis(true) - diffStop);
        }
    }

    /**
     * Verschiebt das Startdatum auf den gleichen n-ten Wochentag des Monats
     * im aktuellen Jahr.
     * @param entry
     */
    private void wochentagVerschiebung(CldDataEntries entry)
    {
        // Rebuilds the start day at midnight in the file's year, since its weekday and its
        // position in the month are counted in that year.
        Date dt1 = new Date(entry.fileDate.getYear(), entry.startdatum.getMonth(), entry.startdatum.getDate(), 0, 0, 0);

        Date dt2 = new Date(dt1.getTime());

        int dayOfWeek = dt1.getDay(); //Den Wochentag holen

        int dayOfYear = Defines.dayOfYear(dt1); //ist der wievielte Tag im Jahr
        int tag = dayOfYear;

        int iWochentag = 0;

        int monat =  dt1.getMonth()+1;

        dt2.setMonth(monat-1);

        int anzahl_tage = Defines.anzahlTageImMonat(entry.fileDate.getYear()+1900, monat);

        // Counts occurrences of that weekday from the 1st up to and including the start day,
        // giving its rank: for 17 May on a Sunday, Sundays on 3, 10 and 17 give rank 3.
        for(int i = 1 ; i <= anzahl_tage ; i++)
        {
            dt2.setDate(i);
            int dayOfYearTmp = Defines.dayOfYear(dt2);

            if(dt2.getDay() == dayOfWeek )
                iWochentag++;

            if( dayOfYearTmp == tag )
                break;
        }

        int iWochentag2 = 0;

        tag = 0; //zurücksetzen

        int anzahl_tage2 = Defines.anzahlTageImMonat(new Date().getYear()+1900,monat);

        // The same month is then scanned in the current year; dt2 still carries the start day's
        // month.
        dt2.setYear(new Date().getYear());

        // Stops at the day where the rank is reached; if the current month has fewer occurrences,
        // say four Sundays when rank 5 was found, the loop runs out and tag holds the last one,
        // the fourth.
        for( int i = 1 ; i <= anzahl_tage2; i++ )
        {
            dt2.setDate(i);

            if(dt2.getDay() == dayOfWeek )
            {
                iWochentag2++;
                tag = i;
            }

            if( iWochentag == iWochentag2 )
                break;
        }

        // Only startdatum is replaced, now at midnight of the chosen day; stopdatum keeps its
        // stored value.
        dt2.setDate(tag);

        entry.startdatum = dt2;
    }
}
