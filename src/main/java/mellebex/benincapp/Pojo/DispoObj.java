/*
 * Models one device and, for a scenario save, a list of SingleScenEvent entries that set a
 * direction for other devices. createscen fills the list from ExpandableListDataHubHome for a
 * serial, and changeScen activates matching entries. getSaveScenOffline and getSaveScenOnline turn
 * the active entries into a JSON string with two different key sets. changeScen needs createscen
 * or setScens to have run first.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import mellebex.benincapp.List.ExpandableListDataHubHome;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DispoObj {
    private long id;
    private int idDevice;
    private int stateOpenClose;
    /**
     * Only name carries JSON annotations, under the key CustomerName; the other fields have none.
     */
    @Expose
    @SerializedName("CustomerName")
    private String name;
    private int canale;
    private int type;
    private int category;
    private int serial;
    private int param1;
    private int param2;

    public DispoObj() {

    }
    public DispoObj(String name){
        this.name = name;
    }
    /**
     * The nine-argument constructor also sets id, which the eight-argument one leaves at 0.
     * Neither sets stateOpenClose, which stays 0 until setStateOpenClose is called.
     */
    public DispoObj(long id,int idDevice,String name,int serial,int canale,int category,int type,int param1,int param2){
        this.id = id;
        this.idDevice = idDevice;
        this.name = name;
        this.serial = serial;
        this.canale = canale;
        this.category = category;
        this.type = type;
        this.param1 = param1;
        this.param2 = param2;
    }
    public DispoObj(int idDevice,String name,int serial,int canale,int category,int type,int param1,int param2){
        this.idDevice = idDevice;
        this.name = name;
        this.serial = serial;
        this.canale = canale;
        this.category = category;
        this.type = type;
        this.param1 = param1;
        this.param2 = param2;
    }

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public int getIdDevice() {
        return idDevice;
    }
    public void setIdDevice(int idDevice) {
        this.idDevice = idDevice;
    }
    public int getStateOpenClose() {
        return stateOpenClose;
    }
    public void setStateOpenClose(int stateOpenClose) {
        this.stateOpenClose = stateOpenClose;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getCanale() {
        return canale;
    }
    public void setCanale(int canale) {
        this.canale = canale;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getCategory() {
        return category;
    }
    public void setCategory(int category) {
        this.category = category;
    }
    public int getSerial() {
        return serial;
    }
    public void setSerial(int serial) {
        this.serial = serial;
    }
    public int getParam1() { return param1; }
    public void setParam1(int param1) { this.param1 = param1; }
    public int getParam2() { return param2; }
    public void setParam2(int param2) { this.param2 = param2; }

    /**
     * scens is null until createscen or setScens assigns it. The save methods treat null as no
     * entries, but changeScen needs the list to be set.
     */
    List<SingleScenEvent> scens;



    public List<SingleScenEvent> getScens() {
        return scens;
    }
    public void setScens(List<SingleScenEvent> scens) {
        this.scens = scens;
    }

    /**
     * Rebuilds scens from scratch, which drops earlier entries and their active flags. Each device
     * whose type is not 3 (the type the save methods write for this object) gets an inactive
     * entry. Type 1 starts with direction 0, and any other type starts with 1. For example,
     * devices of types 1, 2 and 3 yield two entries, with directions 0 and 1.
     */
    public void createscen(String serialLeon){
        List<DispoObj> dispositivi = ExpandableListDataHubHome.getDispositivi(serialLeon);
        scens = new ArrayList<>();
        for(int i=0;i<dispositivi.size(); i++){
            if(dispositivi.get(i).getType() != 3) {
                SingleScenEvent s = new SingleScenEvent();
                s.setActive(false);
                if(dispositivi.get(i).getType() != 1){
                    s.setDir(1);
                }else{
                    s.setDir(0);
                }
                s.setDisp(dispositivi.get(i));
                scens.add(s);
            }
        }
    }
    /**
     * Writes c as save_scen, the user id u, pin, name, type 3 and id_dev, then devs holding
     * getJson of each active entry in list order. If scens is null, devs is an empty array. An
     * exception ends the filling, and whatever was put so far is returned.
     */
    public String getSaveScenOffline(long user, String pin ){
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("c", "save_scen");
            jobj.put("u", user);
            jobj.put("pin", pin);
            jobj.put("name", name);
            jobj.put("type", 3);
            jobj.put("id_dev", idDevice);
            JSONArray jarray = new JSONArray();
            if(scens!=null){
                for(int i=0; i<scens.size(); i++){
                    if(scens.get(i).active){
                        jarray.put(scens.get(i).getJson());
                    }
                }
            }
            jobj.put("devs", jarray);
        } catch (Exception e) {
        }

        return jobj.toString();
    }
    /**
     * Uses the same scheme as getSaveScenOffline but with hub keys: hub_serial, DevId, pin, Name,
     * IdTipoDevice 3, and Devs holding the active entries. No user id is sent.
     */
    public String getSaveScenOnline(String serialHub, String pin){
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("hub_serial", serialHub);
            jobj.put("DevId", getIdDevice());
            jobj.put("pin", pin);
            jobj.put("Name", getName());
            jobj.put("IdTipoDevice", 3);
            JSONArray jarray = new JSONArray();
            if(scens!=null){
                for(int i=0; i<scens.size(); i++){
                    if(scens.get(i).active){
                        jarray.put(scens.get(i).getJson());
                    }
                }
            }
            jobj.put("Devs", jarray);
        } catch (Exception e) {
        }
        return jobj.toString();
    }

    /**
     * Matches entries on idDevice, so every entry sharing that id is updated, and an unmatched id
     * changes nothing. Each match becomes active, which makes the save methods include it, and
     * takes stateOpenClose as its direction.
     */
    public void changeScen(int id, int stateOpenClose){
        for(int i=0; i<scens.size(); i++){
            if(scens.get(i).getDisp().getIdDevice()==id){
                scens.get(i).setActive(true);
                scens.get(i).setDir(stateOpenClose);
            }
        }
    }
}
