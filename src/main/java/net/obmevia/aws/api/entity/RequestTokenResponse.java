/*
 * Plain holder for the result of a token request: a token, a time string, a series of named string
 * values, a share-group number and a PackageInfo object. Nothing here parses or validates
 * anything. Fields are filled through the setters, and any field left unset stays null, 0 or
 * false.
 */
package net.obmevia.aws.api.entity;

public class RequestTokenResponse extends ApiResponse {

    @SuppressWarnings("unused")
    private static final String TAG = "RequestTokenResponse";

    /**
     * Returned as stored, with no check for null or empty.
     */
    private String _token;

    public String getToken() {
        return _token;
    }

    public void setToken(String value) {
        _token = value;
    }

    private String _inforelay;

    public String getInforelay() {
        return _inforelay;
    }

    public void setInforelay(String value) {
        _inforelay = value;
    }

    private String _filerelay;

    public String getFilerelay() {
        return _filerelay;
    }

    public void setFilerelay(String value) {
        _filerelay = value;
    }

    private String _rssrelay;

    public String getRssrelay() {
        return _rssrelay;
    }

    public void setRssrelay(String value) {
        _rssrelay = value;
    }

    private String _contentrelay;

    public String getContentrelay() {
        return _contentrelay;
    }

    public void setContentrelay(String value) {
        _contentrelay = value;
    }

    private String _webrelay;

    public String getWebrelay() {
        return _webrelay;
    }

    public void setWebrelay(String value) {
        _webrelay = value;
    }

    private String _startOn;

    /**
     * The accessor names end in Url while the backing field is _startOn; getSpsUrl and _sps below
     * follow the same pattern.
     */
    public String getStartOnUrl() {
        return _startOn;
    }

    public void setStartOnUrl(String value) {
        _startOn = value;
    }

    private String _sps;

    public String getSpsUrl() {
        return _sps;
    }

    public void setSpsUrl(String value) {
        _sps = value;
    }

    private String _navigate;

    public String getNavigate() {
        return _navigate;
    }

    public void setNavigate(String value) {
        _navigate = value;
    }


    private String _mediarelay;

    public String getMediarelay() {
        return _mediarelay;
    }
    public void setMediarelay(String value) {
        _mediarelay = value;
    }

    private String _searchserver;
    public String getSearchserver() {
        return _searchserver;
    }

    public void setSearchserver(String value) {
        _searchserver = value;
    }

    /**
     * A second getter and setter pair, with different capitalisation, over the same _searchserver
     * field, so setSearchServer and setSearchserver overwrite each other.
     */
    public String getSearchServer() {
        return _searchserver;
    }

    public void setSearchServer(String value) {
        _searchserver = value;
    }

    private String _jobrelay;

    public String getJobRelay() {
        return _jobrelay;
    }

    public void setJobRelay(String value) {
        _jobrelay = value;
    }

    private String _chameleonDB;

    public String getChameleonDB() {
        return _chameleonDB;
    }

    public void setChameleonDB(String value) {
        _chameleonDB = value;
    }

    /**
     * Kept as the raw string; no conversion to a number or date happens here.
     */
    private String _time;

    public String getTime() {
        return _time;
    }

    public void setTime(String value) {
        _time = value;
    }

    /**
     * Package-private with no accessor in this class, so only code in the same package can read or
     * set it.
     */
    boolean isFutureList = false;

    /**
     * Defaults to 0 until setShareGroup is called.
     */
    private int shareGroup = 0;

    public String getAuxpasswordurl() {
        return auxpasswordurl;
    }

    public void setAuxpasswordurl(String auxpasswordurl) {
        this.auxpasswordurl = auxpasswordurl;
    }

    private String auxpasswordurl;

    private String _packageattrs;

    public String getPackageattrs() {
        return _packageattrs;
    }

    public void setPackageattrs(String _packageattrs) {
        this._packageattrs = _packageattrs;
    }

    private String omniSearch;

    public String getOmniSearch() {
        return omniSearch;
    }

    public void setOmniSearch(String omniSearch) {
        this.omniSearch = omniSearch;
    }

    public int getShareGroup() {
        return shareGroup;
    }

    public void setShareGroup(int shareGroup) {
        this.shareGroup = shareGroup;
    }

    /**
     * Held by reference, so getPackageinfo returns the same object that was set and later changes
     * to it are seen through this response.
     */
    private PackageInfo packageinfo;

    public PackageInfo getPackageinfo() {
        return packageinfo;
    }

    public void setPackageinfo(PackageInfo packageinfo) {
        this.packageinfo = packageinfo;
    }
}
