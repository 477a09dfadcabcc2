/*
 * Accepts multipart HTTP POST uploads from clients that already hold a server session, and passes
 * the stored files on to server-side code as an event. doPost first resolves the session from the
 * sessHashId parameter through validateSession. It then requires a user bound to that session
 * whose zone has uploads enabled, and any failure ends the request with a ServletException before
 * anything is written. Each part that carries a filename is copied by writeFile into data/uploads/
 * under a random name. The collected files and every parameter prefixed with two underscores are
 * then dispatched as a FILE_UPLOAD event.
 */
package welvedor.upload;

import com.smartfoxserver.bitswarm.sessions.ISession;
import com.smartfoxserver.v2.SmartFoxServer;
import com.smartfoxserver.v2.core.ISFSEventParam;
import com.smartfoxserver.v2.core.SFSEvent;
import com.smartfoxserver.v2.core.SFSEventParam;
import com.smartfoxserver.v2.core.SFSEventType;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.Zone;
import com.smartfoxserver.v2.util.MD5;
import com.smartfoxserver.v2.util.UploadedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parts above the 2 MB threshold are spooled to disk by the servlet container rather than held in
 * memory, and the container refuses parsing of a file or request over 110 MB.
 */
@WebServlet("/SFS2XFileUpload")
@MultipartConfig(fileSizeThreshold=1024*1024*2,    // 2 MB 
                 maxFileSize=1024*1024*110,        // 110 MB
                 maxRequestSize=1024*1024*110)     // 110 MB        	
public class HttpUploadManager extends HttpServlet 
{
	private final Logger log;
    private static final long serialVersionUID = 7814653075385893063L;
    /**
     * Suffix for stored files: the base name is an MD5 hash string, so the stored path never
     * includes the client-supplied file name.
     */
    private final static String TEMP_FILE_EXT = ".upload.dat";
    /**
     * Request parameters whose names start with this prefix are forwarded to the upload event; all
     * others are ignored.
     */
    private final static String HTTP_SPECIAL_PARAM_PREFIX = "__";
        
    // Request params
    private final static String PARAM_HASH_ID = "sessHashId";
   
    // Error messages
    private final static String ERROR_INVALID_SESSION = "Upload Refused from: %s Missing valid session token.";
    /**
     * Both refusal messages take two arguments: this one gets the sender address and the session,
     * the zone message gets the user and the zone.
     */
    private final static String ERROR_INVALID_USER = "Upload Refused from: %s. Session is not logged in: %s";
    private final static String ERROR_INVALID_ZONE = "Upload Refused from: %s. Zone is not upload-enabled: %s";
    
    /**
     * Only used, together with the nanosecond clock, as input for temp file names, so that two
     * uploads in the same instant are unlikely to collide.
     */
    private final Random rnd;
    
    public HttpUploadManager()
    {
    	super();

    	log = LoggerFactory.getLogger(getClass());
    	rnd = new Random();
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

    	// ==========================================================
    	// Security validation: session
    	// ==========================================================

    	String clientToken = req.getParameter(PARAM_HASH_ID);
    	// getRemoteHost may give a host name or an IP, and validateSession compares it as text
    	// with the address stored on the session.
    	String senderIp    = req.getRemoteHost();

    	// validateSession throws rather than returning null, so from here on the session exists
    	// locally and passed the address check.
    	final ISession session = validateSession(clientToken, senderIp);
    	// A null user means no user is bound to this session, which is reported as not logged in.
    	final User user = SmartFoxServer.getInstance().getUserManager().getUserBySession(session);

    	if (user == null)
    		throw new ServletException(String.format(ERROR_INVALID_USER, senderIp, session));

    	final Zone zone = user.getZone();
    	// Checked before any file is written, so a refused request leaves nothing in the upload
    	// folder.
    	if (!zone.isUploadEnabled())
    		throw new ServletException(String.format(ERROR_INVALID_ZONE, user, zone));

    	// ==========================================================

    	// Create or check upload dir path
    	File targetDir = checkUploadFolder();

    	// Gather submitted files into a list
    	List<UploadedFile> uppedFiles = new LinkedList<UploadedFile>();
    	
    	// Read file streams
    	for (Part part : req.getParts()) 
    	{
    		// Plain form fields have no filename and return null, so only file parts are stored.
    		String fileName = getFileName(part);

    		if(fileName == null)
    			continue;

    		// Generate temp file name
    		String tempName = MD5.getInstance().getHash(rnd.nextInt() + "_" + System.nanoTime()) + TEMP_FILE_EXT;
    		String destFile = targetDir.toString() + File.separator + tempName;

    		// Write to file
    		writeFile(destFile, part);
    		
    		// Put the uploaded file in the container
    		UploadedFile upFile = new UploadedFile(fileName, destFile);
    		// The UploadedFile keeps the client's original name for event handlers, while the data
    		// lives under the random temp path.
    		uppedFiles.add(upFile);
    	} 
    	
        if(log.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder();
            sb.append("User :").append(user).append(" uploaded ").append(uppedFiles.size()).append(" file(s): ");

            for (UploadedFile uf : uppedFiles)
                sb.append(uf.getOriginalName()).append(", ");

            // Cuts the trailing ", "; with zero files it removes the ": " after "file(s)" instead.
            log.debug(sb.substring(0, sb.length()-2));
        }

        // Collect special HTTP parameters (starting with __)
        Map<String, String> customParams = new HashMap<String, String>();
        // With __room=lobby and sessHashId=abc, only __room=lobby reaches the event, and the key
        // keeps its prefix.
        Enumeration<String> paramNames = req.getParameterNames();

        while (paramNames.hasMoreElements())
        {
            String paramName = paramNames.nextElement();

            if (paramName.startsWith(HTTP_SPECIAL_PARAM_PREFIX))
                customParams.put(paramName, req.getParameter(paramName));
        }
        
        // Notify the extension
        Map<ISFSEventParam, Object> evtParams = new HashMap<ISFSEventParam, Object>();
        evtParams.put(SFSEventParam.ZONE, zone);
        evtParams.put(SFSEventParam.USER, user);
        evtParams.put(SFSEventParam.UPLOAD_FILE_LIST, uppedFiles);
        evtParams.put(SFSEventParam.UPLOAD_HTTP_PARAMS, customParams);

        // No response body is written; the files stay under their temp names in data/uploads/
        // after this returns.
        SmartFoxServer.getInstance().getEventManager().dispatchEvent(new SFSEvent(SFSEventType.FILE_UPLOAD, evtParams));        
    }
    
    // Utility method to save file    
    private void writeFile(String filePath, Part part) throws IOException
    {
        // Both streams start null so the finally block closes only what was opened; if opening the
        // output fails, the part's input is never opened.
        OutputStream out = null;
        InputStream filecontent = null;

        try 
        {
            out = new FileOutputStream(filePath);
            filecontent = part.getInputStream();

            int read = 0;
            final byte[] bytes = new byte[1024];

            // Copies 1 KB at a time until read returns -1 at end of stream; a read may fill fewer
            // bytes, so only the bytes read are written.
            while ((read = filecontent.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }

        }
        finally 
        {
            if (out != null) 
                out.close();
            
            if (filecontent != null) 
                filecontent.close();

        }
    }

    private File checkUploadFolder()
    {
        // Relative path, resolved against the process working directory; mkdirs also creates
        // missing parent folders.
        File uploadDir = new File("data/uploads/");

        if (!uploadDir.isDirectory())
            uploadDir.mkdirs();

        return uploadDir;
    } 
    
    private ISession validateSession(String token, String address) throws ServletException
    {
    	// A missing token and an unknown hash both fall through to the same refusal at the end.
    	if (token != null)
    	{
    		ISession session = SmartFoxServer.getInstance().getSessionManager().getLocalSessionByHash(token);
    		
			if (session != null)
			{
				// If both addresses are IPv4 or IPv6...
				String socketAddress = session.getAddress();

				// Address families are inferred from separators: a '.' past index 0 marks IPv4,
				// any ':' marks IPv6.
				boolean bothIPv4 = socketAddress.indexOf('.') > 0 && address.indexOf('.') > 0;
				boolean bothIPv6 = socketAddress.indexOf(':') > -1 && address.indexOf(':') > -1;

				// ... and the IPs don't match, we have a security violation
				if (!(bothIPv4 || bothIPv6) || socketAddress.equals(address)) 
					return session;
			}
    	}
    	
    	throw new ServletException(String.format(ERROR_INVALID_SESSION, address));
    }

    private String getFileName(Part part) 
    {
        String contentDisp = part.getHeader("content-disposition");

        String[] tokens = contentDisp.split(";");
        for (String token : tokens) {
            if (token.trim().startsWith("filename")) {
                // Expects the quoted form filename="x": indexOf("=")+2 skips '="' and length-1
                // drops the closing quote, so ' filename="a.png"' yields a.png.
                return token.substring(token.indexOf("=") + 2, token.length()-1);
            }
        }
        return null;
    }    
}
