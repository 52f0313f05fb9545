/*
 * Holds the text body of a Content XML node: text loaded from the parser replaces the stored
 * value, and saving writes it back as node text; it has no attributes.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public class Content extends XmlAccessLogicForWithoutSubNodes implements
		Serializable {
	private static final long serialVersionUID = -5582260757597345650L;
	private String mContent = "";

	public String getContent() {
		// Never returns null, even though onTextLoaded can store null; that case reads back as
		// empty.
		return this.mContent == null ? "" : this.mContent;
	}

	@Override
	public String getType() {
		return "Content";
	}

	@Override
	public void onAttributesLoaded(AttributeTempStore attributes) {
	}

	@Override
	public void onTextLoaded(String text) {
		this.mContent = text;
	}

	@Override
	public void saveAttributes(XmlSerializer serializer) {
	}

	@Override
	public void saveText(XmlSerializer serializer) throws IOException {
		if (this.mContent != null)
			serializer.text(this.mContent);
	}

	public void setContent(String content) {
		if (content == null)
			content = "";
		this.mContent = content;
	}
}
