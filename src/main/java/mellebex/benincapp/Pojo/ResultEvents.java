/*
 * Wraps the EventToServer array under the JSON key events; it stays null when the key is missing.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultEvents {
    @Expose
    @SerializedName("events")
    private EventToServer[] events;

    public EventToServer[] getEvents() {
        return events;
    }

    public void setEvents(EventToServer[] events) {
        this.events = events;
    }
}
