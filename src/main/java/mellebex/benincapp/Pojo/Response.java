/*
 * Collects the outcome of one HTTP call: status code, raw body bytes, body text, and whichever
 * typed result was parsed from it. Each typed body has its own field and getter. The fields are
 * independent, so setting one never clears another, and a caller must read the getter that matches
 * the call it made.
 */
package mellebex.benincapp.Pojo;

public class Response {
    private ResultEvents outputBodyEvents;
    private ResultDevStates outputBodyDevStates;
    private ResultFasce outputBodyFasce;
    private ResultUsers outputBodyUsers;
    private ResultAuthMove outputBodyAuthMove;
    private ResultModels outputBody;
    private ResultHome outBodyHome;
    private ResultLogin outBodyLogin;
    private HubOnServerUpload hub;
    private DeviceToServer dev;
    private User userCreated;
    private ResultTimeZones outTimeZones;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    /**
     * Raw bytes and the text payload are stored separately, and setting one does not fill the
     * other.
     */
    private byte[] httpResponseBytes;

    /**
     * Drops the reference to the byte array so it can be garbage collected once nothing else
     * refers to it; getHttpResponseBytes then returns null.
     */
    public void nullArray() {
        httpResponseBytes = null;
    }

    public byte[] getHttpResponseBytes() {
        return httpResponseBytes;
    }

    public void setHttpResponseBytes(byte[] httpResponseBytes) {
        this.httpResponseBytes = httpResponseBytes;
    }

    private  int httpCode;

    private String httpResponsePayload;

    public String getHttpResponsePayload() {
        return httpResponsePayload;
    }

    public void setHttpResponsePayload(String httpResponsePayload) {
        this.httpResponsePayload = httpResponsePayload;
    }

    public ResultDevStates getOutputBodyDevStates() {
        return outputBodyDevStates;
    }

    public ResultTimeZones getOutTimeZones() {
        return outTimeZones;
    }

    /**
     * setOutputBody is overloaded by argument type, and Java picks the overload from the
     * compile-time type, so a bare null argument does not compile and must be cast.
     */
    public void setOutputBody(ResultTimeZones outTimeZones) {
        this.outTimeZones = outTimeZones;
    }

    public ResultEvents getOutputBodyEvents() {
        return outputBodyEvents;
    }

    public void setOutputBody(ResultEvents outputBodyEvents) {
        this.outputBodyEvents = outputBodyEvents;
    }

    public ResultHome getOutBodyHome() {
        return outBodyHome;
    }

    public void setOutputBody(ResultHome outBodyHome) {
        this.outBodyHome = outBodyHome;
    }

    public User getUserCreated() {
        return userCreated;
    }

    public void setUserCreated(User userCreated) {
        this.userCreated = userCreated;
    }

    public HubOnServerUpload getHub() {
        return hub;
    }

    public void setHub(HubOnServerUpload hub) {
        this.hub = hub;
    }

    /**
     * Login results use their own setter name rather than a setOutputBody overload.
     */
    public ResultLogin getOutBodyLogin() {
        return outBodyLogin;
    }

    public void setOutBodyLogin(ResultLogin outBodyLogin) {
        this.outBodyLogin = outBodyLogin;
    }

    /**
     * Returns only the ResultModels body; each of the other bodies has its own getter.
     */
    public ResultModels getOutputBody() {
        return outputBody;
    }

    public void setOutputBody(ResultModels outputBody) {
        this.outputBody = outputBody;
    }

    public DeviceToServer getDev() {
        return dev;
    }

    public void setDev(DeviceToServer dev) {
        this.dev = dev;
    }

    public void setOutputBody(ResultFasce outputBodyFasce) {
        this.outputBodyFasce = outputBodyFasce;
    }


    public void setOutputBody(ResultUsers outputBodyUsers) {
        this.outputBodyUsers = outputBodyUsers;
    }

    public void setOutputBody(ResultDevStates outputBodyDevStates) {
        this.outputBodyDevStates = outputBodyDevStates;
    }

    public void setOutputBody(ResultAuthMove outputBodyAuthMove) {
        this.outputBodyAuthMove = outputBodyAuthMove;
    }

    public ResultFasce getOutputBodyFasce() {
        return outputBodyFasce;
    }

    public ResultUsers getOutputBodyUsers() {
        return outputBodyUsers;
    }

    public ResultAuthMove getOutputBodyAuthMove() {
        return outputBodyAuthMove;
    }
}
