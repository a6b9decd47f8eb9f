package mellebex.benincapp.Pojo;

import android.util.Log;

import org.json.JSONObject;

import mellebex.benincapp.Utils.Constants;

/**
 * One step of a scenario: a device, the direction to send it and whether the step is used.
 * active is read directly by DispoObj.
 */
public class SingleScenEvent {
    boolean active;
    private int dir;
    private DispoObj disp;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public DispoObj getDisp() {
        return disp;
    }

    public void setDisp(DispoObj disp) {
        this.disp = disp;
    }

    /**
     * The step as the hub and the server take it: {"id_dev": device id, "dir": direction}.
     */
    public JSONObject getJson() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("id_dev", disp.getIdDevice());
            jobj.put("dir", dir);
        } catch (Exception e) {
            if (Constants._LOG) {
                Log.d("beninca", e.toString());
            }
        }
        return jobj;
    }
}
