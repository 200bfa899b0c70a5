package cn.com.ixvozo.shopping.yunxiaotong.smack;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A read status packet extension.
 * 
 */
public class ReadStatus implements ExtensionElement{
	/**
	 * Same element and namespace as SendReadStatus, so incoming read statuses parse into this
	 * class through Provider.
	 */
	public static final String ELEMENT = "read";
    public static final String NAMESPACE = "urn:yxt:messagestatus";
    private final String ids;

    public ReadStatus(String id) {
        // Null or empty ids are rejected here. A stanza whose read element lacks the ids attribute
        // therefore fails in Provider.
        this.ids = StringUtils.requireNotNullOrEmpty(id, "id must not be null");
        
    }

    /**
     * Returns the IDs of the messages that this status refers to.
     */
    public String getId() {
        // The whole ids attribute string, unsplit.
        return ids;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public CharSequence toXML() {
        // new ReadStatus("m1") serializes as an empty read element in urn:yxt:messagestatus with
        // ids set to m1.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute("ids", ids);
        xml.closeEmptyElement();
        return xml;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }
    
    /**
     * Returns the extension from the given packet
     * or null if one doesn't exists.
     */
    public static ReadStatus getFrom(Message packet) {
        return from(packet);
    }
    
    /**
     * Returns the extension from the given packet
     * or null if one doesn't exists.
     */
    public static ReadStatus from(Message packet) {
        // Returns null when absent. The cast needs Provider registered for this element and
        // namespace.
        return (ReadStatus) packet.getExtension(ELEMENT, NAMESPACE);
    }
    /**
     * Provider for <code>ReadStatus</code> instances. 
     */
    public static class Provider extends EmbeddedExtensionProvider<ReadStatus> {
    	/**
		 * Creates a new, parsed ReadStatus extension with the given id,
		 * by reading the id value from the attributeMap.
		 */
		@Override
		protected ReadStatus createReturnExtension(
				String currentElement, String currentNamespace,
				Map<String, String> attributeMap,
				List<? extends ExtensionElement> content) {
			return new ReadStatus(attributeMap.get("ids"));
		}
    }

}
