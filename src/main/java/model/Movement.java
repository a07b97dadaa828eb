package model;

import catalog.StationLocation;
import types.MovementType;

/**
 * One movement of the card as shown in the movements list; passed to the dialog as Gson JSON.
 */
public final class Movement {
    private MovementType type;
    /**
     * Kept as text; this class never parses or checks it.
     */
    private String date;
    private StationLocation location;
    /**
     * Kept as a string, not a number, so nothing here adds or compares amounts.
     */
    private String amount;

    public MovementType getType() {
        return type;
    }

    public void setType(MovementType type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public StationLocation getLocation() {
        return location;
    }

    public void setLocation(StationLocation location) {
        this.location = location;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
