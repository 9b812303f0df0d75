/*
 * Mutable holder for a period identifier kept as a String and three long pot values, exposed
 * through public fields and pass-through accessors.
 */
package app.chat.api.model;

public class JackpotInfo {
    public String period_number;
    /**
     * The pots are long rather than int, so values above 2,147,483,647 fit without overflow.
     */
    public long pot1;
    public long pot2;
    public long pot3;

    public String getPeriod_number() {
        return period_number;
    }

    public long getPot1() {
        return pot1;
    }

    public long getPot2() {
        return pot2;
    }

    public long getPot3() {
        return pot3;
    }

    public void setPeriod_number(String period_number) {
        this.period_number = period_number;
    }

    public void setPot1(long pot1) {
        this.pot1 = pot1;
    }

    public void setPot2(long pot2) {
        this.pot2 = pot2;
    }

    public void setPot3(long pot3) {
        this.pot3 = pot3;
    }
}
