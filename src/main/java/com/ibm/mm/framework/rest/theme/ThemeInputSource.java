/*
 * Holds the parsed parameters of one theme REST request as a SAX InputSource: the target theme and
 * skin identifiers, the paging offset and page size, the request URI, the theme model and the
 * servlet request. Callers fill it through the setters before handing it to ThemeModelFeed.parse,
 * which reads every value back. reset returns all fields to their defaults so the object can be
 * reused.
 */
package com.ibm.mm.framework.rest.theme;

import com.ibm.mashups.model.ThemeModel;
import com.ibm.mashups.theme.Theme;
import com.ibm.mm.framework.rest.theme.exception.ThemeRESTMalformedUriException;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.InputSource;

public class ThemeInputSource extends InputSource {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp" + ", " + //$NON-NLS-1$ //$NON-NLS-2$
		", " + //$NON-NLS-1$ //$NON-NLS-2$
		"(C) 5724-U69 Copyright Example Corp. 2008" + " - All Rights reserved. US Government Users Restricted Rights" + " - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$ //$NON-NLS-2$

	String uri = null;
	String themeID = null;
	String skinID = null;
	/**
	 * Default page size; reset restores the same value of 10, and start falls back to 0.
	 */
	int num = 10;
	int start = 0;
	ThemeModel model;
	private HttpServletRequest _request = null;
	
   public void reset() {
      themeID = null;
      skinID = null;
      num = 10;
      start = 0;
      uri = null;
      model = null;
      _request = null;
   }
   
   /**
    * ids[0] becomes the theme identifier and ids[1] the skin identifier, so the array needs at
    * least two elements or an ArrayIndexOutOfBoundsException is thrown. A null skin id makes
    * ThemeModelFeed.parse list themes instead of skins.
    */
   public void setTargetIds(String[] ids) {
      themeID = ids[0];
      skinID = ids[1];
   }
   
   public void setNum(String value) throws ThemeRESTMalformedUriException {
      // Any parse failure, such as a null value or "abc", is rethrown as
      // ThemeRESTMalformedUriException with the original message; negative numbers are accepted
      // unchanged.
      try {
         num = Integer.parseInt(value);
      } catch (Exception e) {
         throw new ThemeRESTMalformedUriException(e.getMessage());
      }
   }
   
   public void setStart(String value) throws ThemeRESTMalformedUriException {
      try {
         start = Integer.parseInt(value);
      } catch (Exception e) {
         throw new ThemeRESTMalformedUriException(e.getMessage());
      }
    
   }

   /**
    * @return the offset of the first entry to return
    */
   public int getStart() {
      return start;
   }
   
   public int getNum() {
      return num;
   }
   
   public String getThemeId() {
      return themeID;
   }
   
   public String getSkinId() {
      return skinID;
   }

   public String getUri() {
      return uri;
   }
   
   public void setUri(String uri) {
      this.uri = uri;
   }
   
   public ThemeModel getModel() {
      return model;
   }
   
   public void setModel(ThemeModel model) {
      this.model = model;
   }
   
   /**
	 * @return the ThemeNodes of this model
	 */
	public Iterator<Theme> getThemeNodes() {
		// Requires setModel to have been called with a non-null model, or this throws
		// NullPointerException.
		return model.iterator();
	}

	public void setHttpRequest(HttpServletRequest httpRequest) {
		_request = httpRequest;
	}
	
	public HttpServletRequest getHttpRequest() {
		return _request;
	}

}
