package com.ibm.mm.framework.rest.widget;

import java.util.HashMap;

/**
 * Simple data structure to store key/value pairs and to return them as
 * hidden HTML markup (a titled span holding one anchor per entry).
 */
public class ItemSetMap<K,V> extends HashMap<K, V> {

    /**
     * Applied to the span and to every anchor, so the entries travel in the page without being
     * rendered.
     */
    private final static String HIDDEN_STYLE = " style=\"display:none;visibility:hidden\"";
    
	private static final long serialVersionUID = -5096692256683787348L;
	private String title;

    public ItemSetMap() {
        super();
        // An empty title renders as an empty attribute; a null set later through setTitle renders
        // as the text "null".
        this.title = "";
    }

    public ItemSetMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
        this.title = "";
    }

    public ItemSetMap(int initialCapacity) {
        super(initialCapacity);
        this.title = "";
    }

    public ItemSetMap(String title) {
        super();
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
    	StringBuffer out = new StringBuffer();
        out.append("<span class=\"mm_ItemSet\" title=\"").append(escape(this.getTitle())).append("\"")
        		.append(HIDDEN_STYLE).append(">");
        // HashMap order applies, so anchor order is unspecified. Each key goes into the href after
        // '#', and its value becomes the anchor text.
        for (Object k : this.keySet()) {
        	out.append("<a class=\"mm_Item\"").append(HIDDEN_STYLE).append(" href=\"#").append(escape(k)).append("\">");
        	out.append(escape(this.get(k))).append("</a>");
        }
        out.append("</span>");
        return out.toString();
    }

    /**
     * Replaces the five HTML-special characters so a title, key or value cannot end the attribute
     * or the tag early. For example, a"b becomes a&quot;b, and null becomes "null".
     */
    private static String escape(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
