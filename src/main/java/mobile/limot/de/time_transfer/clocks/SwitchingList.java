/*
 * Holds one switching time in minutes with an on flag, a weekday array and a type label; only the
 * time is exposed, through GetSchaltzeit.
 */
package mobile.limot.de.time_transfer.clocks;

public class SwitchingList {

    private int Schaltzeit;
    private Boolean EinAus;
    private Boolean[] Wochentage = new Boolean[7];
    private String Schalttyp;

    public SwitchingList( int Schaltzeit , Boolean EinAus , Boolean[] Wochentage , String Schalttyp )
    {
        this.Schaltzeit = Schaltzeit;
        this.EinAus = EinAus;
        this.Wochentage = Wochentage;
        this.Schalttyp = Schalttyp;
    }

    public int GetSchaltzeit()
    {
        return this.Schaltzeit;
    }
}
