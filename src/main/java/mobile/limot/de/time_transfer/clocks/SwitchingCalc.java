/*
 * Builds the switching times for one channel by filtering the entries of a CldDataArray. An entry
 * qualifies when its kanal value at that index is nonzero, its typ equals Typ and is 0 or 3 to 12,
 * and its funktion equals Funktion and isn't 17. Each match becomes a SwitchingList with its time
 * in whole minutes and an on flag, in entry order.
 */
package mobile.limot.de.time_transfer.clocks;

import java.util.ArrayList;

public class SwitchingCalc {

    public static ArrayList<SwitchingList> getSwitchingTimes(int Channel, int Typ,int Funktion , CldDataArray data)
    {
        Boolean[] Wochentage = new Boolean[7];

        ArrayList<SwitchingList> Liste = new ArrayList<>();

        int i;

        for (i = 0; i < data.data.size(); i++)
        {
            // Channel indexes kanal directly, so it must lie within that array, which the reader
            // creates with four slots.
            if (data.data.get(i).kanal[Channel] != 0)
            {
                if (data.data.get(i).typ == Typ)
                {
                    switch (data.data.get(i).typ)
                    {
                        case 0:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            {
                                if (data.data.get(i).funktion == Funktion)
                                {
                                    if( data.data.get(i).funktion != 17 )
                                    {
                                        Boolean EinAus;

                                        // Only einAus equal to 1 counts as on; any other value
                                        // gives false.
                                        if (data.data.get(i).einAus == 1)
                                            EinAus = true;
                                        else
                                            EinAus = false;

                                        // Milliseconds to whole minutes, truncated: 27,030,000 ms
                                        // gives 450.
                                        int iSchaltzeit = (int) (data.data.get(i).schaltzeit / 1000L / 60L);

                                        // Every added item receives the same Wochentage array
                                        // instance.
                                        Liste.add(new SwitchingList(iSchaltzeit,EinAus,Wochentage,"Test"));
                                    }
                                }
                                break;
                            }
                        // Typ 1, 2 or anything above 12 matches no case, so for those Typ values
                        // the list comes back empty.
                        default:
                            break;
                    }
                }
            }
        }
        return Liste;
    }
}
