package com.ibm.mm.framework.rest.community.utils;

import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.util.URLDecoder;

public class Utils
{
	private static final LogMgr logger = Log.get(Utils.class);

	/**
	 * Reads the request parameter "uri" of the current request and returns
	 * its decoded part at the given position.
	 * 
	 * @param position
	 *            The position of the ':' separated part to return.
	 * @param context
	 *            The context for the current request.
	 * @return The decoded part; if "uri" is not present, its value is null or
	 *         empty, or the part does not exist, the method returns null.
	 */
	public static String getUriPart(int position, Context context)
	{
		String uri = null;
		// The parameter map holds string arrays; only the first value of "uri" is used.
		String[] uris = context.getParameters().get("uri");
		if (uris == null)
		{
			if (logger.isWarnEnabled())
				logger.warn("getUriPart", "NULL_URI_RETURN_NULL_WARNING_0");			
			return null;
		}
		else
		{
			uri = uris[0];
			if (uri == null || uri.equals(""))
			{
				if (logger.isWarnEnabled())
					logger.warn("getUriPart", "NULL_URI_RETURN_NULL_WARNING_0");
				return null;
			}
			return getUriPart(position, uri);
		}

	}

	public static String getUriPart(int position, String url)
	{
		// Position 0 always yields null, so the part before the first ':' is never returned. For
		// "x:y:z", position 2 gives "z" decoded and position 3 gives null.
		if (position > 0 && url != null)
		{
			// split drops trailing empty parts, and an empty inner part such as the middle of
			// "x::z" returns null below.
			String[] parts = url.split(":");
			if (parts == null || position >= parts.length
					|| parts[position] == null || "".equals(parts[position]))
			{
				if (logger.isWarnEnabled())
					logger.warn("getUriPart", "NO_URI_IN_REQUEST_ERROR_0");
				return null;
			}
			try
			{
				return URLDecoder.decode(parts[position], "UTF-8");
			}
			catch (Exception e)
			{
				// Any decoding failure is rethrown unchecked instead of returning null.
				throw new RuntimeException(e);
			}
		}
		else
		{
			if (logger.isWarnEnabled())
				logger.warn("getUriPart", "NO_URI_IN_REQUEST_ERROR_0");
			return null;
		}
	}

}
