/*
 * Reads ten authorization settings into the static array p, either from the MIDlet's application
 * properties (when "sid" is set) or from key=value lines in the resource "fi". getProperty and
 * getAuthState classify slot 0. authorize first strips an optional "N," prefix from slot 0 into as
 * and passes as to ImageLoader.checkAuth. It then runs the HOST check in Authorize_HOST, shows a
 * message for the result code and sets ImageLoader's authorized flag. httpGet and httpText fetch
 * up to 2048 bytes and decode them.
 */
package au;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.BaseCanvas;
import unnamed.ImageLoader;

public class Authorize
{
	public static String[] p;
	public static int r, as = 31;
	
	/**
	 * Loads p lazily; returns null when loading fails or n is outside 0..9, so getProperty(10) is
	 * null.
	 */
	public final static String getProperty(int n)
	{
		if (p == null && !loadProperties())
			return null;
		if (n < 0 || n >= p.length)
			return null;
		return (p[n]);
	}
	
	/**
	 * Maps slot 0 to a state: 0 when absent, 1 for "-1", 2 for "0" and 3 for any other value.
	 */
	public final static int getAuthState()
	{
		String val;
		if ((val = getProperty(0)) == null)
			return 0;
		if (val.equals("-1"))
			return 1;
		if (val.equals("0"))
			return 2;
		return 3;
	}
	
	public final static boolean loadProperties()
	{
		try
		{
			// A fresh array is built on every call, and any failure below resets p to null so a
			// later call retries the load.
			p = new String[10];
			p[0] = BaseCanvas.midlet.getAppProperty("sid");
			// Once "sid" is present the other nine keys are read as they are, and any of them may
			// be null.
			if (p[0] != null)
			{
				p[1] = BaseCanvas.midlet.getAppProperty("auth-mode");
				p[2] = BaseCanvas.midlet.getAppProperty("auth-value");
				p[3] = BaseCanvas.midlet.getAppProperty("opid");
				p[4] = BaseCanvas.midlet.getAppProperty("surl");
				p[5] = BaseCanvas.midlet.getAppProperty("sn-value");
				p[6] = BaseCanvas.midlet.getAppProperty("hurl");
				p[7] = BaseCanvas.midlet.getAppProperty("uid");
				p[8] = BaseCanvas.midlet.getAppProperty("tel");
				p[9] = BaseCanvas.midlet.getAppProperty("member");
				return(true);
			}
			DataInputStream dn = null;
			try
			{
				dn = ImageLoader.openResource("fi");
				// The buffer is sized from available() and filled by a single read; the text is
				// decoded with the platform default charset.
				byte[] ca = new byte[dn.available()];
				int cl = dn.read(ca);
				String s = new String(ca, 0, cl);
				String[] ss = BaseCanvas.split(s, '\n');
				// Fewer than ten lines throws, which is caught below, leaving p null and returning
				// false.
				for (int i = 0; i < p.length; i++)
					p[i] = ss[i].substring(ss[i].indexOf("=")+1, ss[i].length()-1);
				return(true);
			}
			catch (Exception e)
			{}
			finally
			{
				if (dn != null)
					try { dn.close(); } catch (Exception e) {}
			}
		}
		catch (Throwable e)
		{}
		p = null;
		return(false);
	}
	
	public final static int authorize()
		throws Exception
	{
		// Returns -1 when no settings can be loaded; "-1" and "0" in slot 0 return 5 and 0 before
		// any check runs.
		if (p == null && !loadProperties())
			return -1;
		if (p[0].equals("-1"))
			return 5;
		if (p[0].equals("0"))
			return 0;
		boolean hasComma = false;
		for (int i = 0; i < p[0].length(); i++)
			if (p[0].charAt(i) == ',')
				hasComma = true;
		if (hasComma)
		{
			// For "35,abc" as becomes 35 and p[0] becomes "abc", so a later call finds no comma
			// and keeps the stored as.
			String[] ss = BaseCanvas.split(p[0], ',');
			p[0] = ss[1];
			as = Integer.parseInt(ss[0]);
		}
		if (ImageLoader.checkAuth(as))
		{
			BaseCanvas.showMessage("請按下確認鍵(功能鍵), 開始驗證您的會員身份.( 若進行網路連線檢驗, 可能需時10~20秒, 請耐心等候 )");
			try
			{
				// 20 is the result when auth-mode is not HOST, and 20 lies outside 0..9, so it
				// does not authorize.
				r = 20;
				if (p[1].equals("HOST"))
				{
					Authorize_HOST pl = new Authorize_HOST();
					r = Authorize_HOST.verify(0, p[2]);
				}
				// Codes 0-3, 8 and 9 pass without a message; codes not listed, such as 20, also
				// show nothing.
				switch (r)
				{
				case 0: case 1: case 2: case 3: case 8: case 9:
					break; //完成
				case 10:
					BaseCanvas.showMessage("抱歉! 您必須先申請或續訂本服務才能進入遊戲.");
					break; //无权访问
				case 12:
					BaseCanvas.showMessage("抱歉!!您輸入的序號錯誤已達三次!!");
					break; //账号错误超过3次
				case 22: case 23:
					BaseCanvas.showMessage("序號認證失敗!!");
					break; //无效的坏卡
				case 21:
					BaseCanvas.showMessage("連線異常, 請確認已啟動網路連結功能, 或請稍後再試, 謝謝!");
					break; //联线异常
				}
			}
			catch (Exception e)
			{ r = 20; }
			// Every code from 0 to 9 authorizes, including 4 to 7, which have no case above.
			if (r <= 9 && r >= 0)
			{
				ImageLoader.setAuthorized(true);
				BaseCanvas.showMessage("謝謝您繼續使用本服務, 遊樂時間已自動延長一個月.");
			}
			return(r);
		}
		ImageLoader.setAuthorized(false);
		return 1;
	}

	/**
	 * With d 0 the whole of pn is fetched by GET; otherwise the part before '?' is POSTed with the
	 * part after it as the body, and a pn without '?' fails and yields null.
	 */
	public static byte[] httpGet(String pn, int d)
  {
    HttpConnection hc = null;
    OutputStream os = null;
    DataInputStream is = null;
    try
    {
  		if (d == 0)
  		{
				hc = (HttpConnection) Connector.open(pn);
	      hc.setRequestMethod(HttpConnection.GET);
  		}
  		else
  		{
				hc = (HttpConnection) Connector.open(pn.substring(0, pn.indexOf("?")));
	     	hc.setRequestMethod(HttpConnection.POST);
    		os = hc.openOutputStream();
    		os.write(pn.substring(pn.indexOf("?")+1).getBytes());
    		os.flush();
  		}
			// A status other than 200 throws and is returned as null.
			int rc = hc.getResponseCode();
      if (rc != HttpConnection.HTTP_OK)
				throw new IOException("HTTP response code: " + rc);
			is = hc.openDataInputStream();
			byte[] ca = new byte[((2 * 1024))];
			int cl = 0, cc;
	    // Bytes are read one at a time until end of stream or until 2048 bytes are read, so a
	    // longer body is cut at 2048.
	    while ( (cc = is.read(ca, cl, 1)) > 0 )
			{
	    	cl += cc;
	    	if (cl == ca.length)
	    		break;
			}
      int l = cl;
      // Copies only the bytes read, so an empty body gives a zero-length array.
      byte[] d1 = new byte[l];
      System.arraycopy(ca, 0, d1, 0, l);
			return(d1);
    }
    catch (Exception ex)
    {
    	return(null);
    }
    finally
    {
    	try { if (is != null) is.close(); } catch (Exception ex) {}
    	try { if (os != null) os.close(); } catch (Exception ex) {}
    	try { if (hc != null) hc.close(); } catch (Exception ex) {}
    }
  }

	/**
	 * Encoding e picks the charset: 0 the platform default, 1 UTF-8, 2 BIG5, 3 ISO8859_1, and any
	 * other value the microedition.encoding system property. The result is null if the fetch
	 * failed or was empty, and "-1" if decoding throws.
	 */
	public static String httpText(String pn, int d, int e)
  {
    byte[] d1;
    if ((d1 = httpGet(pn, d)) != null && d1.length != 0)
    {
    	int dl = d1.length;
    	try
    	{
    		String text;
    		switch (e)
    		{
    		case 0:
  				text = new String(d1, 0, dl); break;
    		case 1:
    			text = new String(d1, 0, dl, "UTF-8"); break;
    		case 2:
    			text = new String(d1, 0, dl, "BIG5"); break;
    		case 3:
    			text = new String(d1, 0, dl, "ISO8859_1"); break;
    		default:
    			String s1 = System.getProperty("microedition.encoding");
  				text = new String(d1, 0, dl, s1); break;
    		}
    		return(text);
    	}
    	catch (Exception e1)
    	{ return("-1"); }
    }
    return(null);
  }
}
