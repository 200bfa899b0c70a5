/*
 * Builds the outgoing read element with an ids attribute. It uses the same element name and
 * namespace that ReadStatusManager filters on, and ids defaults to empty until setIds is called.
 */
package cn.com.ixvozo.shopping.yunxiaotong.smack;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.StringUtils;

public class SendReadStatus implements ExtensionElement{
	public static final String NAME_SPACE= "urn:yxt:messagestatus";
	public static final String ELEMENT_NAME = "read";
	private  String ids = "";

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}
    @Override
	public CharSequence toXML() {
    	StringBuilder sb = new StringBuilder();
    	// ids is XML-escaped, so quotes or angle brackets in it cannot break the attribute.
    	sb.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAME_SPACE).append("\"")
        .append(" ids=\"").append(StringUtils.escapeForXML(ids)).append("\">");
    	sb.append("</" + ELEMENT_NAME + ">");
    	return sb.toString();
	}
	@Override
	public String getNamespace() {
		return NAME_SPACE;
	}
	

}
