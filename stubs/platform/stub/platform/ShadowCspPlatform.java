/*
 * Stand-in for the native libraries behind com.norrovan.app.common.CspPlatform (CspCommLog, gloox, CspXMPPS,
 * CspPlatform and the Register/Message/Group components), which can't be had. A Robolectric shadow: the libraries
 * are not loaded, XmppHelper's login (101) and logout (102) go to the stub server's IM endpoints at the host the
 * login names, and each push the server holds for the account is handed to CspPlatform.executeCallback as the
 * native frame did (login result as notify 4096, pushes as notify 4098).
 */
package stub.platform;

import com.norrovan.app.common.CspPlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(CspPlatform.class)
public class ShadowCspPlatform {
	static final String REG = "{05F0ECD5-CAD9-43BC-A80E-71697487EA98}", MSG = "{8707C1E3-1768-4FA4-9686-E40DE6C85072}";
	static volatile CspPlatform platform;
	static final Set<String> subscribed = ConcurrentHashMap.newKeySet();
	/** Bumped by every login and logout; a push loop runs while its login is the latest. */
	static final AtomicInteger session = new AtomicInteger();

	@Implementation
	protected static void __staticInitializer__() {
		// the native libraries are not loaded
	}

	@Implementation
	protected static int CpfInitializeFrame(CspPlatform p) {
		platform = p;
		return 0;
	}

	@Implementation
	protected static int CpfUninitializeFrame() {
		session.incrementAndGet();
		subscribed.clear();
		platform = null;
		return 0;
	}

	@Implementation
	protected static int CpfLoadSharedCom(String path) {
		return 0;
	}

	@Implementation
	protected static int CpfUnloadCom(String comId) {
		return 0;
	}

	@Implementation
	protected static int CpfBoardcastCommand(int cmdId, String data) {
		return 0;
	}

	@Implementation
	protected static int CpfExpressNotify(String comId, int cmdId, String data) {
		return 0;
	}

	@Implementation
	protected static int CpfSubNotify(String comId, int cmdId) {
		subscribed.add(comId + cmdId);
		return 0;
	}

	@Implementation
	protected static int CpfUnsubNotify(String comId, int cmdId) {
		subscribed.remove(comId + cmdId);
		return 0;
	}

	@Implementation
	protected static String CpfExecuteCommand(String comId, int cmdId, final String data) {
		if (!REG.equals(comId)) return "0";
		final String server = "http://" + tag(data, "host");
		if (cmdId == 101) {
			final int me = session.incrementAndGet();
			final String bid = tag(data, "bid");
			new Thread(new Runnable() {
				public void run() {
					String result;
					try {
						result = http(server + "/stub/im/login", data);
					} catch (Exception e) {
						result = "<reg><error-code>1</error-code></reg>";
					}
					boolean ok = result.contains("<error-code>0</error-code>");
					callback(REG, 4096, result);
					while (ok && session.get() == me) {
						try {
							String push = http(server + "/stub/im/poll?bid=" + URLEncoder.encode(bid, "UTF-8"), null);
							if (push.length() > 0 && session.get() == me) {
								callback(MSG, 4098, push);
								Thread.sleep(1000); // XmppService takes one push a second
							}
						} catch (Exception e) {
							try { Thread.sleep(1000); } catch (InterruptedException ie) { return; }
						}
					}
				}
			}, "im-" + bid).start();
		} else if (cmdId == 102) {
			session.incrementAndGet();
			new Thread(new Runnable() {
				public void run() {
					try { http(server + "/stub/im/logout", data); } catch (Exception e) { /* server gone */ }
				}
			}).start();
		}
		return "0";
	}

	static void callback(String comId, int cmdId, String data) {
		CspPlatform p = platform;
		if (p != null && subscribed.contains(comId + cmdId)) {
			ReflectionHelpers.callInstanceMethod(p, "executeCallback", ClassParameter.from(String.class, comId),
					ClassParameter.from(int.class, cmdId), ClassParameter.from(String.class, data));
		}
	}

	static String http(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(30000);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
		}
		if (c.getResponseCode() == 204) return "";
		if (c.getResponseCode() != 200) throw new IllegalStateException("HTTP " + c.getResponseCode());
		try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
	}

	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml == null ? "" : xml);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
	}
}
