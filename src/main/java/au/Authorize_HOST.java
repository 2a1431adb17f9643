/*
 * Fetches the text at the first comma-separated item of authValue and turns it into the status
 * code that Authorize.authorize acts on.
 */
package au;

import unnamed.BaseCanvas;

public class Authorize_HOST
{
	public static int verify(int mode, String authValue)
	{
		String url, ret;
		int status = 21;
		if ((url = Authorize.httpText(BaseCanvas.split(authValue, ',')[0], 0, 0)) == null)
			return(21);
		switch (mode)
		{
		case 0:
			// In mode 0, text starting with '0' gives 2 and anything else gives 10.
			if (url.charAt(0) != '0')
				status = 10;
			else
				status = 2;
			break;
		case 1:
			// In mode 1, the fetched text is itself fetched and the single digit after "retcode="
			// is read: 0 gives 10, 1 gives 2, and other digits leave 21.
			if ((ret = Authorize.httpText(url, 0, 0)) != null && ret.indexOf("retcode=") != -1)
				ret = ret.substring(ret.indexOf("retcode=")+8, ret.indexOf("retcode=")+9);
			else
				ret = "9";
			switch (Integer.parseInt(ret))
			{
			case 0:
				status = 10; break; //无权访问
			case 1:
				status = 2; break;
			}
			break;
		}
		return(status);
	}
}
