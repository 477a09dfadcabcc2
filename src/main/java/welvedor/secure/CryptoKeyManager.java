/*
 * Serves POST requests that set up encryption for an existing server session. The caller passes
 * its session token; the servlet looks the session up, generates a fresh AES key and random IV,
 * stores them in the session and writes them back as one Base64 string. Unless a system property
 * turns the check off at init, only requests the container reports as secure are handled. Failures
 * are logged, and no body is written for them.
 */
package welvedor.secure;

import com.smartfoxserver.bitswarm.sessions.ISession;
import com.smartfoxserver.v2.SmartFoxServer;
import com.smartfoxserver.v2.exceptions.ExceptionMessageComposer;
import com.smartfoxserver.v2.exceptions.SFSRequestValidationException;
import com.smartfoxserver.v2.protocol.binary.CryptoKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import welvedor.bluebox.v3.protocol.Base64;

@WebServlet("/CryptoManager")
public class CryptoKeyManager extends HttpServlet {
	private static final long serialVersionUID = -6590590631274606909L;
	private static final String KEY_SESSION_TOKEN = "SessToken";
	private static final int AES_KEY_LEN = 128;
	private static final String DEBUG_MODE_NO_SSL = "welvedor.crypto.nossl";
	
	private final Logger log = LoggerFactory.getLogger(CryptoKeyManager.class);
	private SmartFoxServer sfs;
	/**
	 * Cleared only in init when the welvedor.crypto.nossl property equals true, ignoring case;
	 * otherwise non-secure requests are dropped.
	 */
	private boolean checkSSL = true;

	@Override
	public void init() throws ServletException {
		super.init();
		
		sfs = SmartFoxServer.getInstance();
		
		// Detect if SSL check is off
		String debugMode = System.getProperty(DEBUG_MODE_NO_SSL);
		if (debugMode != null && debugMode.equalsIgnoreCase("true")) {
			checkSSL = false;
		}
		
		log.info("CryptKeyManager initialized.");
	}


	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Delegates to the HttpServlet default, which answers with an error status, so GET never
		// issues a key.
		super.doGet(req, resp);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		
		boolean verified = true;
		if (checkSSL) {
			verified = req.isSecure();
		}
		
		// Non-secure requests fall through with no body written and no log entry.
		if (verified) {
			
			ISession session = null;
			
			try {
				// Validation runs first so a key is only generated for a session that exists and
				// is not yet encrypted; the key is stored in the session before the response is
				// written.
				session = validateRequest(req);
				
				// Generate key
				CryptoKey ck = generateCryptoKey();
				
				// Set the key in the session
				session.setCryptoKey(ck);
				
				// Send back the string-encoded key and IV
				sendResponse(resp, ck.combinedBytes());
				
			} catch (SFSRequestValidationException e) {
				log.warn("Crypto Init Failed :: " + e.getMessage() + ", from: " + req.getRemoteAddr());
			} catch (Exception e) {
				ExceptionMessageComposer emc = new ExceptionMessageComposer(e);
				emc.setDescription("Unexpected error during Crypto Init");
				log.error(emc.toString());
			}

		}
	}
	
	private void sendResponse(HttpServletResponse resp, byte[] cryptoKey) throws IOException {		
		// The key and IV bytes are sent as Base64 text with no other framing.
		String encoded = Base64.encodeToString(cryptoKey, false);		
		resp.getWriter().write(encoded);
	}

	private CryptoKey generateCryptoKey() throws GeneralSecurityException {
		// Generate the AES key
		KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		// A length of 128 bits gives a 16-byte AES key.
		keyGen.init(AES_KEY_LEN);
		SecretKey secretKey = keyGen.generateKey();
		
		// Generate the Initialization Vector
		byte[] iv = new byte[16];
		SecureRandom prng = new SecureRandom();
		prng.nextBytes(iv);

		return new CryptoKey(secretKey.getEncoded(), iv);
	}

	/*
	 * Validate the request, ensuring the session of the caller actually exists.
	 */
	private ISession validateRequest(HttpServletRequest req) throws SFSRequestValidationException {

		// The token is the session hash looked up below, not the servlet container's own session
		// id.
		String sessionToken = req.getParameter(KEY_SESSION_TOKEN);
		
		if (sessionToken == null)
			throw new SFSRequestValidationException("Mandatory parameters are missing");

		// Check if session id exists
		ISession session = sfs.getSessionManager().getLocalSessionByHash(sessionToken);
		
		if (session == null) 
			throw new SFSRequestValidationException("Server side session not found for id: " + sessionToken);
		
		// Without this check, a second request would replace the key already set in the session.
		if (session.isEncrypted())
			throw new SFSRequestValidationException("Cryptography already initialized");
		
		return session;
	}

}
