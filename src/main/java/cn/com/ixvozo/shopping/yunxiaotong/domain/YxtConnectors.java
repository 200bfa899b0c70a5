package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A contact in the XMPP roster list of a class.
 */
public class YxtConnectors {

	private String jid;
	private String name;
	private String headlogo;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadlogo() {
		return headlogo;
	}

	public void setHeadlogo(String headlogo) {
		this.headlogo = headlogo;
	}
}
