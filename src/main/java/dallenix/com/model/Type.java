/*
 * Plain data holder for a home-page icon entry. All fields are set through one eight-argument
 * constructor, and each can be read or replaced through its own getter and setter.
 */
package dallenix.com.model;

/**
 * 首页的图标对象
 *
 */
public class Type {
    private String BrowseNumber;
    public String getBrowseNumber() {
		return BrowseNumber;
	}
	public void setBrowseNumber(String browseNumber) {
		BrowseNumber = browseNumber;
	}
	private String logourl;
    //应用标识类id
	private int id;
	//应用名称
	private String typename;
	//应用图标
	private String typeiconurl;
	//厂家购买信息ID用于查找对应的物品
	private int infoId;
	private String parid;
    /**
     * This is a boxed Boolean, so it can be null, and a caller that unboxes getIsVip() would then
     * get a NullPointerException.
     */
    private Boolean isVip;
    
    
    public String getLogourl() {
		return logourl;
	}
	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}
	public String getParid() {
		return parid;
	}
	public void setParid(String parid) {
		this.parid = parid;
	}
    public Boolean getIsVip() {
		return isVip;
	}
	public void setIsVip(Boolean isVip) {
		this.isVip = isVip;
	}
	public int getInfoId() {
		return infoId;
	}
	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}
	/**
	 * Several parameters are Strings (typename, typeiconurl, parid, logourl, BrowseNumber).
	 * Passing them in the wrong order still compiles, so callers must follow this exact order.
	 */
	public Type(int id, String typename, String typeiconurl,int infoId,Boolean isVip,String parid,String logourl,String BrowseNumber) {
		this.id = id;
		this.parid = parid;
		this.typename = typename;
		this.typeiconurl = typeiconurl;
		this.infoId = infoId;
		this.logourl = logourl;
		this.isVip = isVip;
		this.BrowseNumber = BrowseNumber;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getTypeiconurl() {
		return typeiconurl;
	}

	public void setTypeiconurl(String typeiconurl) {
		this.typeiconurl = typeiconurl;
	}
}
